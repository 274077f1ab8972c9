/*
 * Renders a card listing the payment log from AppState, newest record first, one row per record
 * with the feature's icon and name, its time and whether access was granted. Reading the log
 * through collectAsState recomposes the card whenever the log changes.
 */
package org.quaveto.evritro.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.jetbrains.compose.resources.stringResource
import org.quaveto.evritro.ui.chipBg
import org.quaveto.evritro.ui.theme.PsColors
import org.quaveto.evritro.vm.AppState
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.subs_active_until
import evritro.shared.generated.resources.subs_history
import evritro.shared.generated.resources.subs_not_activated

@Composable
fun PaymentHistoryCard(state: AppState) {
    val log by state.paymentLog.collectAsState()
    // Returning early adds nothing to the layout, so an empty log shows no empty box or heading.
    if (log.isEmpty()) return
    Column(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(chipBg)
            .padding(14.dp), verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        Text(stringResource(Res.string.subs_history), color = Color.White, fontSize = 14.sp,
            fontWeight = FontWeight.Bold)
        // sortedByDescending returns a new stable-sorted list, so records with equal timestamps
        // keep their log order.
        log.sortedByDescending { it.at }.forEach { rec ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                // A null content description marks the icon as decorative for accessibility
                // services; the name beside it carries the meaning.
                Icon(paidFeatureIcon(rec.feature), null, Modifier.size(18.dp),
                    tint = PsColors.textSecondary)
                Spacer(Modifier.width(10.dp))
                // The weight takes the width left after icon and status, pushing the status to the
                // row's right edge.
                Column(Modifier.weight(1f)) {
                    Text(paidFeatureName(rec.feature), color = Color.White, fontSize = 13.sp)
                    Text(formatDateTime(rec.at), color = PsColors.textSecondary, fontSize = 12.sp)
                }
                // Granted records join the active-until label and the formatted until date with a
                // space; others show the not-activated label.
                val status = if (rec.granted)
                    stringResource(Res.string.subs_active_until) + " " + formatDate(rec.until)
                else stringResource(Res.string.subs_not_activated)
                Text(
                    status,
                    color = if (rec.granted) PsColors.online else PsColors.danger,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
        }
    }
}
