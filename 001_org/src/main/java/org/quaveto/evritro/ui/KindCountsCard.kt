/*
 * Renders a rounded card listing per-kind message counts from two maps, rx and tx, merged into at
 * most 15 rows ordered by combined total, each showing the kind beside its rx / tx pair.
 */
package org.quaveto.evritro.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.quaveto.evritro.ui.theme.PsColors

@Composable
fun KindCountsCard(rx: Map<String, Long>, tx: Map<String, Long>) {
    // Set union removes duplicate kinds, and a side missing a kind counts as 0; e.g. rx {a:3}, tx
    // {a:2, b:4} gives (a,3,2) with total 5 before (b,0,4) with total 4, and only the top 15
    // totals survive.
    val rows = (rx.keys + tx.keys)
        .map { Triple(it, rx[it] ?: 0L, tx[it] ?: 0L) }
        .sortedByDescending { it.second + it.third }
        .take(15)

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(PsColors.TileBg)
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(2.dp),
    ) {
        BasicText(
            "Zprávy podle druhu (od startu procesu) · přijato / odesláno",
            style = TextStyle(color = PsColors.TextSecondary, fontSize = 11.sp, fontWeight = FontWeight.Bold)
        )
        // This happens only when both maps are empty; the header still stays above the placeholder
        // line.
        if (rows.isEmpty()) {
            BasicText("zatím nic", style = TextStyle(color = PsColors.TextSecondary, fontSize = 13.sp))
        }
        for ((kind, r, t) in rows) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
            ) {
                BasicText(kind, style = TextStyle(color = PsColors.TextSecondary, fontSize = 13.sp))
                // Counts appear in the same rx-then-tx order as the header's split.
                BasicText("$r / $t", style = TextStyle(color = PsColors.OnDark, fontSize = 13.sp, fontWeight = FontWeight.Bold))
            }
        }
    }
}
