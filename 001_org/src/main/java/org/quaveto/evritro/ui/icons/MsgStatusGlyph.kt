package org.quaveto.evritro.ui.icons

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material.icons.rounded.DoneAll
import androidx.compose.material.icons.rounded.ReportProblem
import androidx.compose.material.icons.rounded.Schedule
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import org.jetbrains.compose.ui.tooling.preview.Preview
import org.quaveto.evritro.ui.preview.PsPreview
import org.quaveto.evritro.ui.theme.PsColors
import org.quaveto.evritro.vm.MsgStatus

/**
 * Per-message delivery status glyph.
 *
 * @param onAccent when true and no [tint] is given, the glyph is drawn black
 *   for legibility over the accent colour; otherwise the subdued secondary
 *   text colour is used. FAILED is always red.
 */
@Composable
fun MsgStatusGlyph(
    status: MsgStatus,
    onAccent: Boolean = false,
    tint: Color? = null,
) {
    // There is no else branch, so a new MsgStatus value will not compile until it gets a glyph.
    val icon = when (status) {
        MsgStatus.SENDING -> Icons.Rounded.Schedule
        MsgStatus.SENT -> Icons.Rounded.Check
        // RECEIVED and READ share one glyph and, without a tint, one colour.
        MsgStatus.RECEIVED, MsgStatus.READ -> Icons.Rounded.DoneAll
        MsgStatus.FAILED -> Icons.Rounded.ReportProblem
    }
    // Branch order sets precedence. FAILED stays red even when a tint or onAccent is given, and an
    // explicit tint beats onAccent.
    val color = when {
        status == MsgStatus.FAILED -> FailedRed
        tint != null -> tint
        onAccent -> Color.Black
        else -> PsColors.textSecondary
    }
    Icon(icon, null, tint = color, modifier = Modifier.size(15.dp))
}

private val FailedRed = Color(0xFFC62828)

@Preview
@Composable
private fun MsgStatusGlyphPreview() = PsPreview {
    MsgStatusGlyph(MsgStatus.SENT)
}
