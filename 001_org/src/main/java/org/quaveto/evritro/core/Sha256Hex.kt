package org.quaveto.evritro.core

/** SHA-256 z [input] jako hex małymi literami. */
fun sha256Hex(input: ByteArray): String = sha256(input).joinToString("") { it.toInt().and(0xff).toString(16).padStart(2, '0') }
