/*
 * File-private constants for a link address, plus an icon size and corner radius in dp.
 */
package org.quaveto.evritro.ui.components

private object CryptolutPromoLayout {
    const val URL = "http://www.promo.example"
    const val ICON_DP = 88
    const val ICON_RADIUS_DP = 20
}
