package org.quaveto.evritro.core

/**
 * Offline-verifiable promo codes: a code is valid iff it matches the fixed
 * format AND its trailing checksum chunk equals a hash of its body.
 *
 * This is a deterrent, not DRM: the validation lives in the client, so anyone
 * determined enough can edit it out.
 * Format: `PSVIP-XXXXX-XXXXX-XXXX` (uppercase A–Z and 2–9, minus the
 * confusables I, L, O, 0 and 1; two 5-char data chunks and a 4-char checksum).
 */
public object PromoCodes {

    public const val ALPHABET: String = "ABCDEFGHJKMNPQRSTUVWXYZ23456789"

    private val FORMAT = Regex(
        "PSVIP-([$ALPHABET]{5})-([$ALPHABET]{5})-([$ALPHABET]{4})",
    )

    /** Deterministic 4-char checksum over [body] — salted FNV-1a, each low byte mod the alphabet size. */
    public fun checksum(body: String): String {
        var h = -0x340d_631b_7bdd_dcdbL
        for (c in "evritro-promo|$body") { h = (h xor c.code.toLong()) * 0x100_0000_01b3L }
        return buildString {
            repeat(4) { i -> append(ALPHABET[((h ushr (8 * i)) and 0xffL).toInt() % ALPHABET.length]) }
        }
    }

    /** True iff [code] (case-insensitive) is correctly formatted and checksums out. */
    public fun isValid(code: String): Boolean {
        val m = FORMAT.matchEntire(code.trim().uppercase()) ?: return false
        return checksum(m.groupValues[1] + m.groupValues[2]) == m.groupValues[3]
    }
}
