package org.quaveto.evritro.core

/**
 * Certyfikat roli: klucz publiczny, rola, czas wygaśnięcia i podpis.
 */
data class RoleCert(
    val pubKey: String,
    val role: AppRole,
    val expiresAt: Long,
    val sig: String,
) {
    companion object {
        /**
         * Both parse and signedPayload use this as the first field, so changing it invalidates
         * every issued certificate.
         */
        const val PREFIX = "v1"

        /** Klucze zaufane do podpisywania certyfikatów ról (hex). */
        val TRUSTED_KEYS = listOf(
            "f7c8aa184fceabb2bf30abb7f468c54476db50a4ba71a986e06ba92b0f2ee643",
            "c9cd8ce0191c4c426fbba600ce9576ccd0b3e532d93fd5aaa570ad2c4696effa",
        )

        /** Adresy listy zaufanych kluczy i listy odwołanych certyfikatów. */
        const val KEYS_URL = "https://certs.example/certkeys.txt"
        const val REVOKED_URL = "https://certs.example/certrevoked.txt"

        val KEY_RE = Regex("[0-9a-f]{64}") // klucz publiczny w hex = 64 znaki

        /** Format: `v1|<pubKey>|<role>|<expiresAt>|<sigHex>` — sig obejmuje pola 0..3. */
        fun parse(line: String?): RoleCert? {
            // Null input yields null; split keeps empty fields, so "v1||…" still reaches the
            // checks below.
            val parts = line?.trim()?.split("|") ?: return null
            // Exactly five fields, so no field, including the signature, may contain '|'.
            if (parts.size != 5 || parts[0] != PREFIX) return null
            val expires = parts[3].toLongOrNull() ?: return null
            if (parts[1].isBlank() || parts[4].isBlank()) return null
            // Only the shape is checked here; signature, key format and expiry are not.
            return RoleCert(parts[1], AppRole.ofCode(parts[2]), expires, parts[4])
        }
    }

    /** Podpisywany payload — pola 0..3 z `|` jako separatorem. */
    val signedPayload: String get() = "$PREFIX|$pubKey|${role.code}|$expiresAt"
}
