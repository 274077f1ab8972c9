/*
 * Groups two integer constants, named as dp gaps, in one object.
 */
package org.quaveto.evritro.ui.components

object UserRowDefaults {
    const val GAP_DP = 12

    const val TRAILING_GAP_DP = 8

}
