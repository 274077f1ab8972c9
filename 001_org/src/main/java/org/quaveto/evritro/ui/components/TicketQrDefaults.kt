/*
 * Holds a file-private QR code size constant in density-independent pixels.
 */
package org.quaveto.evritro.ui.components

private object TicketQrDefaults {
    const val SIZE_DP = 160
}
