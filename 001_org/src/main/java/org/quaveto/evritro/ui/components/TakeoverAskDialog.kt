/*
 * Shows a modal that asks the user how to answer an incoming takeover request and reports the
 * choice through a single callback. The TakeoverAsk supplies the device name plus an optional kind
 * and app version for the header, and each of the three buttons passes its own TakeoverMode to
 * onAnswer. The dialog never hides itself: it stays on screen while it is composed, so the caller
 * must stop composing it after handling the answer, or the same prompt remains.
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import org.jetbrains.compose.resources.stringResource
import org.jetbrains.compose.ui.tooling.preview.Preview
import org.quaveto.evritro.core.DeviceKind
import org.quaveto.evritro.core.TakeoverAsk
import org.quaveto.evritro.core.TakeoverMode
import org.quaveto.evritro.ui.preview.PsPreview
import org.quaveto.evritro.ui.theme.PsColors
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.takeover_ask_title
import evritro.shared.generated.resources.takeover_clone
import evritro.shared.generated.resources.takeover_deny
import evritro.shared.generated.resources.takeover_transfer
import evritro.shared.generated.resources.takeover_transfer_hint

/**
 * Модалка запроса takeover.
 *
 * Ответ: TRANSFER / CLONE / DENIED (отказ, в т.ч. при закрытии диалога).
 */
@Composable
fun TakeoverAskDialog(ask: TakeoverAsk, onAnswer: (TakeoverMode) -> Unit) {
    // DialogProperties turns off both back press and taps outside, so in practice the answer comes
    // from one of the buttons; onDismissRequest still maps any other dismissal to DENIED, so the
    // callback always receives a mode.
    Dialog(
        onDismissRequest = { onAnswer(TakeoverMode.DENIED) },
        properties = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false),
    ) {
        // The clip comes before the background and the border so that both follow the 20dp rounded
        // shape; the padding comes last, so the content sits inside the border.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(20.dp))
                .background(PsColors.surface)
                .border(2.dp, PsColors.online, RoundedCornerShape(20.dp))
                .padding(20.dp),
        ) {
            Text(stringResource(Res.string.takeover_ask_title), color = PsColors.online, fontWeight = FontWeight.Bold, fontSize = 18.sp)
            Spacer(Modifier.height(12.dp))
            // A null deviceKind gives null here, and listOfNotNull below drops it instead of
            // showing an empty line.
            val kindText = ask.deviceKind?.code
            Text(ask.deviceName, color = Color.White, fontWeight = FontWeight.Bold, fontSize = 16.sp)
            // listOfNotNull drops absent fields, so zero to two muted lines follow the name. For
            // example, with no kind and appVersion "1.4", only "EvriTro 1.4" is shown.
            val lines = listOfNotNull(kindText, ask.appVersion?.let { "EvriTro $it" })
            lines.forEach { line -> Text(line, color = PsColors.textMuted, fontSize = 13.sp) }
            Spacer(Modifier.height(12.dp))
            Text(stringResource(Res.string.takeover_transfer_hint), color = PsColors.textBody, fontSize = 13.sp)

            Spacer(Modifier.height(18.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                // Each pair binds a label resource to the mode sent on click. weight(1f) makes the
                // two buttons split the row equally, with transfer on the left and clone on the
                // right.
                listOf(Res.string.takeover_transfer to TakeoverMode.TRANSFER, Res.string.takeover_clone to TakeoverMode.CLONE).forEach { (label, mode) ->
                    Box(
                        contentAlignment = Alignment.Center,
                        modifier = Modifier
                            .weight(1f)
                            .clip(RoundedCornerShape(12.dp))
                            .background(PsColors.online)
                            .clickable { onAnswer(mode) }
                            .padding(vertical = 14.dp),
                    ) { Text(stringResource(label), color = Color.Black, fontWeight = FontWeight.Bold, fontSize = 14.sp) }
                }
            }
            Spacer(Modifier.height(10.dp))
            // Deny sits on its own full-width row in the danger colour and reports DENIED, the
            // same mode the dismiss handler sends. Clickable comes before padding, so the padded
            // area also responds to taps.
            Box(
                contentAlignment = Alignment.Center,
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(12.dp))
                    .background(PsColors.danger)
                    .clickable { onAnswer(TakeoverMode.DENIED) }
                    .padding(vertical = 12.dp),
            ) { Text(stringResource(Res.string.takeover_deny), color = Color.White, fontWeight = FontWeight.Bold, fontSize = 14.sp) }
        }
    }
}

/**
 * The sample ask fills every optional field, so the preview shows both muted lines under the name;
 * the empty onAnswer ignores button presses.
 */
@Preview @Composable private fun TakeoverAskDialogPreview() = PsPreview {
    TakeoverAskDialog(
        ask = TakeoverAsk(node = "ios1", deviceName = "iPhone", deviceKind = DeviceKind.PHONE, appVersion = "1.4"),
        onAnswer = {},
    )
}
