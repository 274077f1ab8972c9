/*
 * Draws a rounded card with a caption above a 40dp line chart of memory samples. The chart scales
 * every sample against the largest one and right-aligns the line, so the last sample sits at the
 * right edge.
 */
package org.quaveto.evritro.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.quaveto.evritro.ui.theme.PsColors

@Composable
fun LiveMemoryChartCard(history: List<Long>) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(PsColors.tileBg)
            .padding(12.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        BasicText("Paměť appky (živě)", style = TextStyle(color = PsColors.textSecondary, fontSize = 12.sp))
        Spacer(Modifier.height(8.dp))
        androidx.compose.foundation.Canvas(modifier = Modifier.fillMaxWidth().height(40.dp)) {
            // A line needs at least two points, so an empty or one-sample history draws nothing.
            if (history.size < 2) return@Canvas
            // Scaling by the largest sample puts the peak at the top; coerceAtLeast(1) avoids
            // dividing by zero when every sample is 0.
            val maxMem = history.maxOrNull()?.coerceAtLeast(1L) ?: 1L
            // Spacing fits a 60-sample window: 59 gaps span the full width.
            val stepX = size.width / 59f
            // Example: 10 samples on a 590px canvas give stepX 10 and startX 590 - 90 = 500, so
            // the last point lands at x 590.
            val startX = size.width - (history.size - 1) * stepX
            
            val path = androidx.compose.ui.graphics.Path()
            history.forEachIndexed { i, v ->
                val x = startX + i * stepX
                // Canvas y grows downward, so the value is subtracted from the height: 0 sits at
                // the bottom, maxMem at y 0.
                val y = size.height - (size.height * (v.toFloat() / maxMem))
                if (i == 0) path.moveTo(x, y) else path.lineTo(x, y)
            }
            
            drawPath(
                path = path,
                color = Color.White.copy(alpha = 0.6f),
                style = androidx.compose.ui.graphics.drawscope.Stroke(width = 3f)
            )
        }
    }
}
