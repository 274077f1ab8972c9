/*
 * Keeps consent history as one newline-separated string under a single LocalStore key, one
 * pipe-delimited line per ConsentRecord. append serializes a record and writes back the whole
 * string with the new line at the end, while events reads and parses it, skipping blank or
 * unreadable lines. stateOf and states reduce that history to each purpose's latest record and
 * report a grant past its retention window as Expired.
 */
package org.quaveto.evritro.gdpr

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.quaveto.evritro.core.nowMillis
import org.quaveto.evritro.data.LocalStore

/**
 * Append-only [ConsentEvent] ledger backed by [LocalStore].
 *
 * The ledger is never rewritten in place; grants and withdrawals are both just
 * records, and [stateOf] reduces the history to the current effective state.
 */
public class ConsentStore(
    private val store: LocalStore,
) {

    /**
     * Guards only append, so two appends on this instance cannot both read the same old ledger and
     * drop one line; events() reads without it.
     */
    private val appendLock = Mutex()

    /** Full immutable history, oldest first. */
    public suspend fun events(): List<ConsentRecord> = withContext(Dispatchers.Default) {
        val raw : String? = store.getValue(LEDGER_KEY)
        // A missing key gives an empty list, and lines that parse rejects drop out without hiding
        // the others.
        raw?.split('\n')
            ?.filter { it.isNotBlank() }
            ?.mapNotNull { line -> parse(line) }
            .orEmpty()
    }

    /** Appends one event to the ledger. */
    public suspend fun append(record: ConsentRecord) {
        appendLock.withLock {
            withContext(Dispatchers.Default) {
                val line = serialize(record)
                val existing = store.getValue(LEDGER_KEY) as String? ?: ""
                // The first record is written without a leading newline.
                val next = if (existing.isBlank()) line else "$existing\n$line"
                store.putValue(LEDGER_KEY, next)
            }
        }
    }

    /** Effective state for [purpose], or [ConsentState.Pending] if never asked. */
    public suspend fun stateOf(purpose: ConsentPurpose): ConsentState {
        // The ledger is oldest first, so the last match is the current decision; GRANTED followed
        // by WITHDRAWN yields Withdrawn.
        val latest = events().lastOrNull { it.purpose == purpose }
            ?: return ConsentState.Pending(purpose)
        return when (latest.event) {
            ConsentEvent.WITHDRAWN -> ConsentState.Withdrawn(purpose, latest.at)
            ConsentEvent.EXPIRED -> ConsentState.Expired(purpose, latest.at)
            ConsentEvent.GRANTED -> {
                val expiresAt = expiryOf(latest)
                // Expiry is judged at read time and no EXPIRED record is written, so the Expired
                // state carries the computed expiry instead of the record's own time.
                if (expiresAt != NO_EXPIRY && nowMillis() >= expiresAt) {
                    ConsentState.Expired(purpose, expiresAt)
                } else {
                    ConsentState.Granted(purpose, latest.templateVersion, latest.at, expiresAt)
                }
            }
        }
    }

    /** Effective state for every purpose, keyed by [ConsentPurpose]. */
    public suspend fun states(): Map<ConsentPurpose, ConsentState> {
        val history = events()
        // Sampled once so every purpose is judged against the same instant.
        val now = nowMillis()
        return ConsentPurpose.entries.associateWith { purpose ->
            val latest = history.lastOrNull { it.purpose == purpose }
            when {
                latest == null -> ConsentState.Pending(purpose)
                latest.event == ConsentEvent.WITHDRAWN -> ConsentState.Withdrawn(purpose, latest.at)
                latest.event == ConsentEvent.EXPIRED -> ConsentState.Expired(purpose, latest.at)
                else -> {
                    val expiresAt = expiryOf(latest)
                    if (expiresAt != NO_EXPIRY && now >= expiresAt) {
                        ConsentState.Expired(purpose, expiresAt)
                    } else {
                        ConsentState.Granted(purpose, latest.templateVersion, latest.at, expiresAt)
                    }
                }
            }
        }
    }

    /**
     * Zero or negative retention means never expires. Example: at=1_000 and retentionDays=2 gives
     * 1_000 + 2 × 86_400_000 = 172_801_000; the multiplication happens in Long.
     */
    private fun expiryOf(record: ConsentRecord): Long =
        if (record.retentionDays <= 0) NO_EXPIRY
        else record.at + record.retentionDays * DAY_MS

    /**
     * Any separator inside a field is removed so the line still splits into exactly nine fields.
     */
    private fun serialize(r: ConsentRecord): String =
        listOf(
            r.purpose.name,
            r.event.name,
            r.at.toString(),
            r.templateVersion,
            r.templateHash,
            r.locale,
            r.appVersion,
            r.source.name,
            r.retentionDays.toString(),
        ).joinToString(FIELD_SEP) { it.replace(FIELD_SEP, "") }

    private fun parse(line: String): ConsentRecord? {
        val f = line.split(FIELD_SEP)
        // Short lines are rejected, and fields beyond the ninth are ignored.
        if (f.size < FIELD_COUNT) return null
        val purpose = ConsentPurpose.entries.firstOrNull { it.name == f[0] } ?: return null
        val event = ConsentEvent.entries.firstOrNull { it.name == f[1] } ?: return null
        // An unknown source falls back to IN_APP and an unreadable retention count falls back to
        // the purpose's default, but an unreadable timestamp drops the whole record.
        val source = ConsentSource.entries.firstOrNull { it.name == f[7] } ?: ConsentSource.IN_APP
        return ConsentRecord(
            purpose = purpose,
            event = event,
            at = f[2].toLongOrNull() ?: return null,
            templateVersion = f[3],
            templateHash = f[4],
            locale = f[5],
            appVersion = f[6],
            source = source,
            retentionDays = f[8].toIntOrNull() ?: purpose.retentionDays,
        )
    }

    companion object {
        const val LEDGER_KEY: String = "gdpr_consent_ledger"
        /**
         * Zero doubles as the sentinel meaning no expiry.
         */
        const val NO_EXPIRY: Long = 0L
        private const val FIELD_SEP: String = "|"
        private const val FIELD_COUNT: Int = 9
        private const val DAY_MS: Long = 24L * 60 * 60 * 1000
    }
}
