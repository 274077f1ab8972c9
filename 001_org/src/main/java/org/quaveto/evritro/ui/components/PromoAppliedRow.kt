/*
 * Shows that a promo code is applied and lets the user copy that code. The code comes from the
 * promoCode StateFlow on AppState, and the row recomposes each time it emits. When the code is
 * null, only the icon and the applied label show, with no code line and no copy button. Tapping
 * copy puts the code on the clipboard, raises a toast and sets a local copied flag. While the flag
 * is set, the row shows an inline hint and a check icon, and an effect clears the flag after
 * COPIED_HINT_MS.
 */
package org.quaveto.evritro.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material.icons.rounded.ContentCopy
import androidx.compose.material.icons.rounded.Redeem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import org.jetbrains.compose.resources.stringResource
import org.jetbrains.compose.ui.tooling.preview.Preview
import org.quaveto.evritro.ui.AppToast
import org.quaveto.evritro.ui.amber
import org.quaveto.evritro.ui.chipBg
import org.quaveto.evritro.ui.preview.PsPreview
import org.quaveto.evritro.ui.preview.previewAppState
import org.quaveto.evritro.ui.theme.PsColors
import org.quaveto.evritro.vm.AppState
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.copied_toast
import evritro.shared.generated.resources.subs_promo_applied

/**
 * Time in milliseconds (two seconds) that the inline copied hint and the check icon stay after a
 * copy.
 */
private const val COPIED_HINT_MS = 2_000L

/**
 * Row telling that a promo code is applied, with a button that copies the code.
 */
@Composable
fun PromoAppliedRow(state: AppState) {
    val code by state.promoCode.collectAsState()
    val clipboard = LocalClipboardManager.current
    Row(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(chipBg)
            .padding(horizontal = 14.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            Icons.Rounded.Redeem, null,
            Modifier.size(22.dp), tint = amber
        )
        Spacer(Modifier.width(12.dp))
        // The weight makes the text column take the width left over, so the hint and the button
        // stay at the end and long text is ellipsized instead.
        Column(Modifier.weight(1f)) {
            Text(
                stringResource(Res.string.subs_promo_applied),
                color = Color.White, fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 2, overflow = TextOverflow.Ellipsis
            )
            code?.let { c ->
                Text(
                    c, color = PsColors.textSecondary,
                    fontSize = 12.sp, maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }
        // The copied flag is remembered inside this let, so when the code turns null the flag
        // leaves composition and comes back as false.
        code?.let { c ->
            var copied by remember { mutableStateOf(false) }
            // Reset the "copied" hint after a short while
            LaunchedEffect(copied) {
                // The effect is keyed on copied and restarts on each change. A tap sets it true,
                // the effect waits 2000 ms and sets it false, and the restarted effect then does
                // nothing. A second tap while it is still true does not change the key, so the
                // wait still counts from the first tap.
                if (copied) {
                    delay(COPIED_HINT_MS)
                    copied = false
                }
            }
            if (copied) {
                Text(
                    stringResource(Res.string.copied_toast),
                    color = amber, fontSize = 12.sp,
                    fontWeight = FontWeight.Bold
                )
            }
            // Copies the code captured by this let, so the text copied is the one shown when the
            // row last recomposed.
            IconButton(onClick = {
                clipboard.setText(AnnotatedString(c))
                copied = true
                AppToast.show(Res.string.copied_toast)
            }) {
                // The icon and its tint read the same flag, so both switch back together when the
                // effect clears it.
                Icon(
                    if (copied) Icons.Rounded.Check
                    else Icons.Rounded.ContentCopy,
                    null,
                    Modifier.size(18.dp),
                    tint = if (copied) amber else Color.White
                )
            }
        }
    }
}

/**
 * Renders the row with previewAppState inside the PsPreview wrapper.
 */
@Preview
@Composable
private fun PromoAppliedRowPreview() { PsPreview { PromoAppliedRow(previewAppState()) } }
