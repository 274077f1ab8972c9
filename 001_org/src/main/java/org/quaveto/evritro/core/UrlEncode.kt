/*
 * Percent-encodes a string's UTF-8 bytes, leaving only ASCII letters, digits and -_.~ unchanged.
 */
package org.quaveto.evritro.core

private const val UNRESERVED_EXTRA = "-_.~"

fun urlEncode(s: String): String = buildString {
    s.encodeToByteArray().forEach { b ->
        val v = b.toInt() and 0xFF
        val c = v.toChar()
        // The v < 128 check stops a byte such as 0xE9 from passing isLetterOrDigit as 'é'.
        if (v < 128 && (c.isLetterOrDigit() || c in UNRESERVED_EXTRA)) append(c) else {
            append('%')
            append(v.toString(16).uppercase().padStart(2, '0'))
        }
    }
}
