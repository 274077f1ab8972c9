/*
 * Holds the maximum width in dp that CvRequestCard caps its card to.
 */
package org.quaveto.evritro.ui.components

object CvRequestCardLayout {
    const val MAX_WIDTH_DP = 320
}
