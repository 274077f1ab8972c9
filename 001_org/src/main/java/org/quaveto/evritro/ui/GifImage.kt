package org.quaveto.evritro.ui

/** True when [bytes] start with the GIF signature ("GIF8"). */
fun isAnimatedGif(bytes: ByteArray): Boolean =
    bytes.size > 4 && bytes[0] == 'G'.code.toByte() &&
        bytes[1] == 'I'.code.toByte() && bytes[2] == 'F'.code.toByte() && bytes[3] == '8'.code.toByte()
