package org.quaveto.evritro.ui.components

internal object TopicAddHeadLayout {
    // Size of the "+" pill.
    const val SIZE_DP = 50

    /**
     * Border width in dp, drawn inside the circle.
     */
    const val BORDER_DP = 1.5f

    const val ICON_DP = 24
}
