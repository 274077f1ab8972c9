/*
 * Draws the report summary for a spam row: up to three distinct reason icons, followed by the
 * reporter count.
 */
package org.quaveto.evritro.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.quaveto.evritro.ui.theme.PsColors
import org.quaveto.evritro.vm.SpamReport

class SpamListReasons(
    private val rep: List<SpamReport>,
    private val reporters: Int,
) {
    @Composable
    fun Content() {
        // Repeated reasons collapse before the limit applies. For example, reasons A, A, B, C, D
        // become A, B, C.
        val reasons = rep.map { it.reason }.distinct().take(3)
        reasons.forEach { reason ->
            Icon(
                blockReasonIcon(reason),
                null,
                modifier = Modifier.size(16.dp),
                tint = PsColors.danger,
            )
            // Each icon is followed by its own 4dp gap, which also separates the last icon from
            // the count.
            Spacer(Modifier.width(4.dp))
        }
        // The count comes from the caller, so a count of 3 shows as "3×".
        Text(
            text = "${reporters}×",
            color = PsColors.textSecondary,
            fontSize = 13.sp,
        )
    }
}
