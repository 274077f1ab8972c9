/*
 * Draws the terms text as a full-window dialog with a header row, a scrolling body and an optional
 * accept footer. The `blocking` flag is derived once from `onAccept`. That one flag sets the
 * dialog's dismiss properties, whether the header has a close button, and whether the footer
 * appears. The preview renders the closable form.
 */
package org.quaveto.evritro.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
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
import org.quaveto.evritro.ui.amber
import org.quaveto.evritro.ui.preview.PsPreview
import org.quaveto.evritro.ui.theme.PsColors
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.terms_accept
import evritro.shared.generated.resources.terms_body
import evritro.shared.generated.resources.terms_title

/* Shows the terms and conditions. When onAccept is not null it is blocking: neither a
 * backdrop tap nor back dismisses it, there is no close button, and an Accept button is
 * shown. When onAccept is null the dialog can be closed. */
@Composable
fun TermsDialog(
    onAccept: (() -> Unit)?,
    onClose: () -> Unit,
) {
    val blocking = onAccept != null
    // Remembered on `blocking` and `onClose`. While blocking, this lambda drops any dismiss
    // request. So `onClose` is not called from here even if a request still arrives beyond the
    // back and outside-tap flags set below.
    val dismiss = remember(blocking, onClose) { { if (!blocking) onClose() } }
    // `usePlatformDefaultWidth = false` lets the column's `fillMaxSize` span the whole window
    // instead of the platform's default dialog width.
    Dialog(
        onDismissRequest = dismiss,
        properties = DialogProperties(
            dismissOnBackPress = !blocking,
            dismissOnClickOutside = !blocking,
            usePlatformDefaultWidth = false,
        ),
    ) {
        // The clip comes before the background so the frame colour follows the 16dp rounded
        // corners.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .clip(RoundedCornerShape(16.dp))
                .background(PsColors.frame),
            verticalArrangement = Arrangement.Top,
        ) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The circular close target exists only in the non-blocking form. Tapping it calls
                // `onClose` directly, without going through `dismiss`.
                if (!blocking) {
                    Box(
                        modifier = Modifier
                            .size(40.dp)
                            .clip(CircleShape)
                            .clickable(onClick = onClose),
                        contentAlignment = Alignment.Center,
                    ) {
                        Icon(
                            imageVector = Icons.Rounded.Close,
                            contentDescription = null,
                            tint = Color.White,
                        )
                    }
                    // This spacer exists only alongside the button. In blocking mode, the title's
                    // own 8dp start padding is all that separates it from the edge.
                    Spacer(Modifier.width(8.dp))
                }
                Text(
                    text = stringResource(Res.string.terms_title),
                    modifier = Modifier.padding(start = 8.dp),
                    color = Color.White,
                    fontSize = 22.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
            // `weight(1f)` gives the body whatever height the header and the optional footer
            // leave. The footer therefore stays on screen, and only the text inside scrolls.
            Box(
                modifier = Modifier.weight(1f).fillMaxWidth().framedPanel(),
                contentAlignment = Alignment.TopStart,
            ) {
                // `verticalScroll` is applied before `padding`, so the 16dp inset scrolls along
                // with the text and is not fixed around the viewport.
                Text(
                    text = stringResource(Res.string.terms_body),
                    modifier = Modifier
                        .fillMaxSize()
                        .verticalScroll(rememberScrollState())
                        .padding(16.dp),
                    color = PsColors.textBody,
                    fontSize = 14.sp,
                )
            }
            if (blocking) {
                // Wraps the nullable parameter as a plain `() -> Unit` for `clickable`. It is
                // re-created only when `onAccept` changes.
                val accept: () -> Unit = remember(onAccept) { { onAccept?.invoke() } }
                // Modifier order matters here. Clipping precedes `background` and `clickable`, so
                // both the fill and the touch ripple take the 24dp pill shape. The final 14dp
                // vertical padding sits inside the clickable area, making the button's height the
                // text plus 28dp.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(16.dp)
                        .clip(RoundedCornerShape(24.dp))
                        .background(amber)
                        .clickable(onClick = accept)
                        .padding(vertical = 14.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        text = stringResource(Res.string.terms_accept),
                        color = Color.Black,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold,
                    )
                }
            }
        }
    }
}

@Preview
@Composable
private fun TermsDialogPreview() {
    // `onAccept = null` selects the closable variant, so the preview shows the close button and no
    // accept button.
    PsPreview { TermsDialog(onAccept = null, onClose = {}) }
}
