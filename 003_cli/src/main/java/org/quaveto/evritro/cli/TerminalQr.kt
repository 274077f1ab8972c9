/*
 * Encodes text as a QR code and draws it as terminal text, two characters per module.
 */
package org.quaveto.evritro.cli

import io.nayuki.qrcodegen.QrCode

object TerminalQr {

    private const val QUIET_ZONE = 2
    private const val DARK = "\u2588\u2588"
    private const val LIGHT = "  "

    fun render(text: String): String {
        val qr = QrCode.encodeText(text, QrCode.Ecc.MEDIUM)
        val sb = StringBuilder()
        for (y in -QUIET_ZONE until qr.size + QUIET_ZONE) {
            // Coordinates outside the symbol read as light, which draws the quiet-zone border.
            for (x in -QUIET_ZONE until qr.size + QUIET_ZONE) {
                sb.append(if (qr.getModule(x, y)) DARK else LIGHT)
            }
            sb.append('\n')
        }
        return sb.toString()
    }
}
