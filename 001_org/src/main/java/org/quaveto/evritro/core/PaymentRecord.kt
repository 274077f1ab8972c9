package org.quaveto.evritro.core

/**
 * One entry in the payment ledger.
 * [feature] is the entitlement the event applies to; [granted] whether access
 * was granted or revoked; [until] the entitlement expiry millis (0 if unknown).
 */
data class PaymentRecord(
    val at: Long,
    val feature: PaidFeature,
    val granted: Boolean,
    val until: Long,
) {
    /**
     * Fields are joined by '|', so decode expects exactly four parts, e.g. "1000|<feature
     * name>|1|0".
     */
    fun encode(): String = "$at|${feature.name}|${if (granted) 1 else 0}|$until"

    companion object {
        fun decode(line: String): PaymentRecord? {
            val p = line.split('|')
            if (p.size != 4) return null
            val at = p[0].toLongOrNull() ?: return null
            // A feature name that matches no enum entry drops the whole line as null.
            val feature = runCatching { PaidFeature.valueOf(p[1]) }.getOrNull() ?: return null
            // Only an exact "1" counts as granted, and an unparseable expiry falls back to 0
            // (unknown).
            return PaymentRecord(
                at = at,
                feature = feature,
                granted = p[2] == "1",
                until = p[3].toLongOrNull() ?: 0L,
            )
        }
    }
}
