/*
 * Holds a file-private constant giving a window corner size in dp.
 */
package org.quaveto.evritro.ui.components

private object FollowInviteConst {
    const val WINDOW_CORNER_DP = 16
}
