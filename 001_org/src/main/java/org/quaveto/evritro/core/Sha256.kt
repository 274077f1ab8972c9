package org.quaveto.evritro.core

import java.security.MessageDigest

/** SHA-256 digest of [input] (32 bytes). */
fun sha256(input: ByteArray): ByteArray = MessageDigest.getInstance("SHA-256").digest(input)
