package org.quaveto.evritro.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.jetbrains.compose.resources.stringResource
import org.quaveto.evritro.ui.amber
import org.quaveto.evritro.vm.AppState
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.catchup_banner
import evritro.shared.generated.resources.catchup_waiting

/**
 * Banner shown while [AppState.catchUp] holds a catch-up state; nothing is
 * drawn when it is null.
 *
 * While waiting, the banner shows the waiting message; otherwise it shows the
 * number of rounds and the amount of data fetched so far.
 */
@Composable
fun CatchUpBanner(state: AppState) {
    // The early return leaves no Text in composition while the state is null, and a later non-null
    // value recomposes and draws it.
    val progress = state.catchUp.collectAsState().value ?: return
    val text =
        if (progress.waiting) {
            stringResource(Res.string.catchup_waiting)
        } else {
            stringResource(Res.string.catchup_banner, progress.rounds, progress.bytes.megabytes())
        }
    Text(
        text = text,
        modifier = Modifier.fillMaxWidth().background(amber).padding(horizontal = 12.dp, vertical = 8.dp),
        color = Color.Black,
        fontSize = 13.sp,
        fontWeight = FontWeight.Bold,
    )
}

/** Formats a byte count as megabytes with one decimal place, e.g. "1,4 MB". */
private fun Long.megabytes(): String {
    // Integer division truncates instead of rounding, so 1,572,864 bytes gives 15 tenths ("1,5
    // MB"), while 1,048,575 bytes gives 9 ("0,9 MB").
    val tenths = this * 10 / (1024 * 1024)
    // The comma is always the decimal separator, whatever the device locale.
    return "${tenths / 10},${tenths % 10} MB"
}
