package org.quaveto.evritro.ui

import androidx.compose.ui.graphics.Color
import org.quaveto.evritro.ui.theme.PsColors

// Same color as PsColors.online.
val amber: Color get() = PsColors.online

// Small-chip background color.
private val ChipBg = PsColors.chipBg
/**
 * Public read-only access to the private chip background.
 */
val chipBg: Color get() = ChipBg
