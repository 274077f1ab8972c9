package org.quaveto.evritro.ui

import androidx.compose.ui.graphics.Color
import org.quaveto.evritro.ui.theme.PsColors

// Same color as PsColors.Online.
val amber: Color get() = PsColors.Online
/** The same amber under the name the order, album and profile screens use. */
@get:JvmName("getAmberColor")
val Amber: Color get() = amber

// Small-chip background color.
private val ChipBg = PsColors.ChipBg
/**
 * Public read-only access to the private chip background.
 */
val chipBg: Color get() = ChipBg
