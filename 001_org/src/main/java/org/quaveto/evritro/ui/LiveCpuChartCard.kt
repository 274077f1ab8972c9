/*
 * Draws a rounded card with a caption and a 40 dp line chart of CPU percentages, plotting history
 * entries in list order with the newest at the right and higher values nearer the top.
 */
package org.quaveto.evritro.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.quaveto.evritro.ui.theme.PsColors

@Composable
fun LiveCpuChartCard(history: List<Double>) {
    Column(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(PsColors.tileBg)
            .padding(12.dp)
    ) {
        BasicText(
            "CPU appky (živě)",
            style = TextStyle(color = PsColors.textSecondary, fontSize = 12.sp)
        )
        Spacer(Modifier.height(8.dp))
        Canvas(
            modifier = Modifier
                .fillMaxWidth()
                .height(40.dp)
        ) {
            // Fewer than two samples cannot form a line, so the chart stays blank.
            if (history.size < 2) return@Canvas
            // Samples are right-aligned so the newest one sits at the right edge.
            val dx = size.width / 59f
            // With width 590 and 3 samples, startX is 570, so points fall at 570, 580 and 590.
            val startX = size.width - dx * (history.size - 1)
            val path = Path()
            history.forEachIndexed { i, pct ->
                val x = startX + i * dx
                // Values are clamped to 0..100 and inverted because y grows downward: 25% on a 40
                // px height gives y = 30.
                val y = size.height - size.height * (pct.coerceIn(0.0, 100.0) / 100f).toFloat()
                if (i == 0) {
                    path.moveTo(x, y)
                } else {
                    path.lineTo(x, y)
                }
            }
            drawPath(path, color = Color.White.copy(alpha = 0.6f), style = Stroke(width = 3f))
        }
    }
}
