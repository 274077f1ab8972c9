package org.quaveto.evritro.gdpr

import org.quaveto.evritro.core.nowMillis

/**
 * The single gate every processing feature calls before touching data. When the
 * subject has not consented — or has withdrawn, or has expired — the feature is
 * denied outright, not “grayed out”.
 *
 * A withdrawal ([withdraw]) or an observed expiry ([check]) also fires the
 * injected [onPurge] hook so the stored records of the stopped purpose are
 * purged by their owners. The gate does not hold references to every store,
 * it signals one callback keyed by the stopped purpose.
 */
class ConsentGate(
    private val ledger: ConsentStore,
    private val audit: AuditLog,
    /** Invoked with the purpose that was stopped (withdrawn or expired), so its
     *  stored records are purged. Defaults to a no-op. */
    private val onPurge: suspend (ConsentPurpose) -> Unit = {},
) {

    /** Evaluate (and lazily expire) a purpose. */
    suspend fun check(purpose: ConsentPurpose): ConsentAccess =
        when (val state = ledger.stateOf(purpose)) {
            is ConsentState.Granted -> ConsentAccess.Allowed(purpose, state.expiresAt)
            is ConsentState.Pending -> ConsentAccess.Denied(purpose, ConsentDenyReason.NO_CONSENT)
            is ConsentState.Withdrawn -> ConsentAccess.Denied(purpose, ConsentDenyReason.WITHDRAWN)
            is ConsentState.Expired -> {
                // This read path can write to the ledger, purge data and audit.
                closeExpired(purpose, state.expiredAt)
                ConsentAccess.Denied(purpose, ConsentDenyReason.EXPIRED)
            }
        }

    /** Convenience: may the feature proceed? */
    suspend fun allows(purpose: ConsentPurpose): Boolean = check(purpose) is ConsentAccess.Allowed

    /** Record an explicit grant. */
    suspend fun grant(purpose: ConsentPurpose, locale: String, source: ConsentSource): ConsentState.Granted {
        // The same instant is used for the record and the returned state, so the two match.
        val now = nowMillis()
        ledger.append(
            ConsentRecord(
                purpose = purpose,
                event = ConsentEvent.GRANTED,
                at = now,
                templateVersion = "2026.08.08",
                templateHash = ConsentTemplate.hash,
                locale = locale,
                appVersion = "1.0.248",
                source = source,
                retentionDays = purpose.retentionDays,
            ),
        )
        audit.record(AuditEventType.CONSENT_GRANTED, purpose, "2026.08.08")
        // A retention of zero or less yields an expiresAt of 0. Otherwise, for example, 30 days
        // adds 30 × 86,400,000 = 2,592,000,000 ms to now. The product is a Long because DAY_MS is
        // a Long.
        val expiresAt = if (purpose.retentionDays <= 0) 0L else now + purpose.retentionDays * DAY_MS
        return ConsentState.Granted(
            purpose = purpose,
            templateVersion = "2026.08.08",
            grantedAt = now,
            expiresAt = expiresAt,
        )
    }

    /**
     * Stop a purpose: record the append-only WITHDRAWN event, signal the stopped
     * purpose via [onPurge] so its records are purged, and audit it.
     */
    suspend fun withdraw(purpose: ConsentPurpose): ConsentState.Withdrawn {
        val now = nowMillis()
        ledger.append(
            ConsentRecord(
                purpose = purpose,
                event = ConsentEvent.WITHDRAWN,
                at = now,
                templateVersion = "2026.08.08",
                templateHash = ConsentTemplate.hash,
                locale = "",
                appVersion = "1.0.248",
                source = ConsentSource.SETTINGS,
                retentionDays = 0,
            ),
        )
        // WITHDRAWN is appended first, so it stays in the ledger even if the purge throws. The
        // audit entry is written only after the purge returns.
        onPurge(purpose)
        audit.record(AuditEventType.CONSENT_WITHDRAWN, purpose, "2026.08.08")
        return ConsentState.Withdrawn(purpose, now)
    }

    private suspend fun closeExpired(purpose: ConsentPurpose, at: Long) {
        // Only emit the expiry event once.
        val already = ledger.events().lastOrNull { it.purpose == purpose }?.event == ConsentEvent.EXPIRED
        // check runs on every access, so without this guard each call on an expired purpose would
        // append another EXPIRED record and purge again. Only the latest event for the purpose
        // counts, so a later grant that expires again is closed again.
        if (already) return
        // The record is stamped with the stored expiry time, not the moment it was noticed.
        ledger.append(
            ConsentRecord(
                purpose = purpose,
                event = ConsentEvent.EXPIRED,
                at = at,
                templateVersion = "2026.08.08",
                templateHash = ConsentTemplate.hash,
                locale = "",
                appVersion = "1.0.248",
                source = ConsentSource.IN_APP,
                retentionDays = 0,
            ),
        )
        onPurge(purpose)
        audit.record(AuditEventType.CONSENT_EXPIRED, purpose, "2026.08.08")
    }

    private companion object {
        /**
         * 24 × 60 × 60 × 1000 milliseconds.
         */
        const val DAY_MS = 86_400_000L
    }
}
