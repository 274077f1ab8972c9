package org.quaveto.evritro.gdpr

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.quaveto.evritro.core.nowMillis
import org.quaveto.evritro.data.LocalStore

/**
 * Consent / compliance event log kept in the local store.
 *
 * Stored as a single pipe-separated line per entry under one string key in the
 * app's local settings store. The log is capped at [MAX_ENTRIES] entries.
 */
class AuditLog(private val store: LocalStore) {

    private val mutex = Mutex()

    suspend fun entries(): List<AuditEntry> = withContext(Dispatchers.Default) {
        // A missing key reads as empty and blank lines are skipped, so a wiped log yields no
        // entries.
        store.getValue(AUDIT_KEY).orEmpty().split('\n')
            .filter { it.isNotBlank() }
            .mapNotNull { line -> parse(line) }
    }

    suspend fun record(type: AuditEventType, purpose: ConsentPurpose, policyVersion: String) =
        record(type, subject = purpose.name, policyVersion)

    /** Generic event for an arbitrary [subject]; the field separator is stripped from every field. */
    suspend fun record(type: AuditEventType, subject: String, policyVersion: String) =
        withContext(Dispatchers.Default) {
            val line = listOf(type.name, nowMillis().toString(), subject, policyVersion)
                .joinToString(FIELD_SEP) { it.replace(FIELD_SEP, "") }
            mutex.withLock {
                val current = store.getValue(AUDIT_KEY).orEmpty()
                val merged = current.split('\n').filter { it.isNotBlank() } + line
                // Only the newest MAX_ENTRIES lines survive, so the 501st record evicts the oldest
                // entry.
                store.putValue(AUDIT_KEY, merged.takeLast(MAX_ENTRIES).joinToString("\n"))
            }
            Unit
        }

    suspend fun wipe() = withContext(Dispatchers.Default) {
        store.putValue(AUDIT_KEY, "")
        Unit
    }

    private fun parse(line: String): AuditEntry? {
        val f = line.split(FIELD_SEP)
        // Short lines or unknown type names are skipped instead of failing the whole read.
        if (f.size < FIELD_COUNT) return null
        val type = AuditEventType.entries.firstOrNull { it.name == f[0] } ?: return null
        return AuditEntry(
            type = type,
            at = f[1].toLongOrNull() ?: return null,
            subject = f[2],
            policyVersion = f[3],
        )
    }

    companion object {
        const val AUDIT_KEY = "gdpr_audit_log"
        private const val FIELD_SEP = "|"
        private const val FIELD_COUNT = 4
        private const val MAX_ENTRIES = 500
    }
}
