/*
 * Shows a modal dialog that collects a 1–5 star rating for a ride, and shows it whenever a flow
 * built from the app state emits a ride that has no rating yet. The dialog keeps the chosen count
 * in its own remembered state. It enables Save only once at least one star is picked and passes
 * that count to onRate, while the close button and any dismiss request go to onDismiss. The asking
 * composable turns both callbacks into coroutine calls to rateTaxiRide, using 0 stars for a
 * dismissal.
 */
package org.quaveto.evritro.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.Star
import androidx.compose.material.icons.rounded.StarBorder
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import kotlinx.coroutines.launch
import org.jetbrains.compose.resources.stringResource
import org.jetbrains.compose.ui.tooling.preview.Preview
import org.quaveto.evritro.ui.amber
import org.quaveto.evritro.ui.preview.PsPreview
import org.quaveto.evritro.ui.theme.PsColors
import org.quaveto.evritro.vm.AppState
import org.quaveto.evritro.vm.UnratedTaxiFlow
import org.quaveto.evritro.vm.rateTaxiRide
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.save
import evritro.shared.generated.resources.taxi_rate_title

/**
 * Whole touch target of each star in dp. Because padding comes after clickable in the modifier
 * chain, the full 44dp square reacts to taps, while the icon is drawn in the inner 36dp.
 */
private const val STAR_DP = 44

@Composable
fun TaxiRatingDialog(
    subtitle: String,
    onRate: (Int) -> Unit,
    onDismiss: () -> Unit,
) {
    // Zero means no star chosen yet, and taps only ever set 1 to 5. Once a star is picked there is
    // no way back to zero, because tapping the same star again just keeps its value.
    var stars by remember { mutableStateOf(0) }
    // Back presses and taps outside the dialog reach the same onDismiss as the close button, so
    // every way out of the dialog takes one path.
    Dialog(onDismissRequest = onDismiss) {
        Column(
            modifier = Modifier.fillMaxWidth()
                .background(PsColors.surface, RoundedCornerShape(16.dp))
                .border(1.dp, amber, RoundedCornerShape(16.dp))
                .padding(16.dp),
            ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = stringResource(Res.string.taxi_rate_title),
                    modifier = Modifier.weight(1f),
                    color = Color.White,
                    fontWeight = FontWeight.Bold,
                )
                // The clip comes before clickable so the press ripple stays inside the 32dp
                // circle.
                Box(
                    modifier = Modifier.size(32.dp).clip(CircleShape).clickable(onClick = onDismiss),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        imageVector = Icons.Rounded.Close,
                        contentDescription = null,
                        tint = Color.White,
                    )
                }
            }
            // Long route text is cut off after two lines, so the dialog height stays bounded.
            Text(
                text = subtitle,
                color = PsColors.textSecondary,
                fontSize = 12.sp,
                maxLines = 2,
            )
            Spacer(Modifier.height(16.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.Top,
            ) {
                // Star i is filled when i <= stars. For example, tapping the third star sets stars
                // to 3, which fills stars 1 to 3 and leaves 4 and 5 outlined.
                for (i in 1..5) {
                    Icon(
                        imageVector = if (i <= stars) Icons.Rounded.Star else Icons.Rounded.StarBorder,
                        contentDescription = null,
                        modifier = Modifier.size(STAR_DP.dp)
                            .clickable { stars = i }
                            .padding(4.dp),
                        tint = PsColors.online,
                    )
                }
            }
            Spacer(Modifier.height(16.dp))
            // While stars is 0 the button is greyed and its click is disabled. As a result, onRate
            // only ever receives 1 to 5, and 0 can only come from the dismiss path.
            Box(
                modifier = Modifier.fillMaxWidth()
                    .clip(RoundedCornerShape(20.dp))
                    .background(if (stars > 0) amber else PsColors.tileBg)
                    .clickable(enabled = stars > 0) { onRate(stars) }
                    .padding(vertical = 10.dp),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = stringResource(Res.string.save),
                    color = if (stars > 0) Color.Black else PsColors.textMuted,
                    fontWeight = FontWeight.Bold,
                )
            }
        }
    }
}

/**
 * Asks for stars on the first finished ride with another node that is not rated yet. A close
 * settles it unrated (rateTaxiRide sends nothing for 0 stars).
 */
@Composable
fun TaxiRatingAsk(state: AppState) {
    // The flow is rebuilt only when a different AppState instance is passed in. collectAsState
    // starts from null, so no dialog is shown until the first emission.
    val unrated by remember(state) { UnratedTaxiFlow(state.taxiHistory, state) }.collectAsState(null)
    val scope = rememberCoroutineScope()
    // Keying on the ride id throws away the dialog's remembered stars when a different ride is
    // emitted, so each new ride opens with zero stars.
    unrated?.let { e ->
        key(e.id) {
            // Both callbacks launch in the composition's scope, so a rating still in flight is
            // cancelled if this composable leaves the screen.
            TaxiRatingDialog(
                subtitle = "${e.from} → ${e.to}",
                onRate = { stars -> scope.launch { state.rateTaxiRide(e, stars) } },
                onDismiss = { scope.launch { state.rateTaxiRide(e, 0) } },
            )
        }
    }
}

@Preview
@Composable
private fun TaxiRatingDialogPreview() = PsPreview {
    // The preview uses no-op callbacks and starts at zero stars, so it shows the disabled Save
    // state.
    TaxiRatingDialog(
        subtitle = "Yandex Go · ₽ 247",
        onRate = {},
        onDismiss = {},
    )
}
