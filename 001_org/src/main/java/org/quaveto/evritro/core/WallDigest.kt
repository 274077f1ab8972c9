package org.quaveto.evritro.core

// Etag for the wall list response: 64-bit FNV-1a over the lines, each followed by '\n'.
object WallDigest {
    fun of(lines: List<String>): String {
        var hash = -0x340d631b7bdddcdbL
        for (s in lines) {
            for (b in s.encodeToByteArray()) {
                // Mask to 0..255 so negative bytes don't sign-extend into the high bits.
                hash = hash xor (b.toLong() and 0xff)
                hash *= 0x100000001b3L
            }
            hash = hash xor '\n'.code.toLong()
            hash *= 0x100000001b3L
        }
        // Unsigned hex without padding, so there is never a minus sign and the length varies.
        return hash.toULong().toString(16)
    }

    const val UNCHANGED = "=nochange"
}
