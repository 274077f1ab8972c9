/*
 * Turns a pipe-separated paid-cert line into a typed record and rebuilds the exact text its
 * signature covers. parse yields null unless the line has five fields, the p1 prefix, a known
 * feature name, a numeric until, and a non-blank key and signature.
 */
package org.quaveto.evritro.core

/**
 * Paid-cert line format:
 *   "p1|<pubKey>|<feature-name>|<until>|<sig>"
 * The signature covers "p1|<pubKey>|<feature-name>|<until>" (see [signedPayload]).
 */
data class PaidCert(
    val pubKey: String,
    val feature: PaidFeature,
    val until: Long,
    val sig: String,
) {
    val signedPayload: String
        get() = "$PREFIX|$pubKey|${feature.name}|$until"

    companion object {
        const val PREFIX = "p1"

        /** Parses a line; returns null on malformed input. */
        fun parse(line: String?): PaidCert? {
            val s = line?.trim() ?: return null
            // A key or signature that contains "|" adds extra fields, so the size check rejects
            // it.
            val p = s.split("|")
            if (p.size != 5 || p[0] != PREFIX) {
                return null
            }
            if (p[1].isBlank() || p[4].isBlank()) {
                return null
            }
            val feature = runCatching {
                PaidFeature.valueOf(p[2])
            }.getOrNull() ?: return null
            val until = p[3].toLongOrNull() ?: return null
            return PaidCert(p[1], feature, until, p[4])
        }
    }
}
