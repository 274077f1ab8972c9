/*
 * Shows one bug report attachment in a full-window dialog and lets the user save it. Two
 * remembered values, the loaded bytes and a failure flag, are keyed on the mail id and index, and
 * a launched effect fills them from the app state's reportAttachment. The body then chooses what
 * to show from those values and the attachment's MIME type: an error text, a spinner, an image or
 * monospaced text. Once bytes are present, a save button writes them to downloads unless the demo
 * limit blocks it, and a toast reports the outcome.
 */
package org.quaveto.evritro.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import kotlinx.coroutines.launch
import org.jetbrains.compose.resources.stringResource
import org.quaveto.evritro.core.DemoLimit
import org.quaveto.evritro.core.ReportAttachment
import org.quaveto.evritro.core.saveFileToDownloads
import org.quaveto.evritro.ui.components.BytesImage
import org.quaveto.evritro.ui.components.windowFrame
import org.quaveto.evritro.ui.theme.PsColors
import org.quaveto.evritro.vm.AppState
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.bug_attachment_failed
import evritro.shared.generated.resources.file_save_failed
import evritro.shared.generated.resources.file_saved
import evritro.shared.generated.resources.save

/** Max height of the attachment preview in [BugReportAttachmentDialog]. */
private val BUG_ATTACHMENT_MAX_HEIGHT = 380.dp

/**
 * Simple modal-like viewer for a bug report attachment (text or image bytes).
 */
@Composable
fun BugReportAttachmentDialog(
    state: AppState,
    mailId: String,
    index: Int,
    file: ReportAttachment,
    onClose: () -> Unit,
) {
    // This scope is tied to the dialog's composition, so a save started from the click handler is
    // cancelled if the dialog leaves composition.
    val scope = rememberCoroutineScope()
    // Keying on mailId and index resets the bytes to null when a different attachment is shown, so
    // the spinner appears instead of the previous attachment's content.
    val bytes = remember(mailId, index) { mutableStateOf<ByteArray?>(null) }
    val failed = remember(mailId, index) { mutableStateOf(false) }
    // The effect restarts when either key changes, and the earlier load is cancelled, so a late
    // result cannot overwrite the newer attachment's state.
    LaunchedEffect(mailId, index) {
        val loaded = state.reportAttachment(mailId, index)
        bytes.value = loaded
        // A null result from reportAttachment counts as failure. Both bytes and the flag are set
        // from the same result, so failed is true only when bytes is null.
        failed.value = loaded == null
    }
    // Turning off the platform default width lets the dialog span the window, less the 24 dp
    // padding below.
    Dialog(
        onDismissRequest = onClose,
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(24.dp),
            contentAlignment = Alignment.Center,
        ) {
            // Clipping before the background makes the black fill follow the 16 dp rounded
            // corners.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .windowFrame()
                    .clip(RoundedCornerShape(16.dp))
                    .background(Color.Black),
            ) {
                IconButton(
                    onClick = onClose,
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(4.dp),
                ) {
                    AppIcon(
                        name = AppIcons.Close,
                        glyph = "✕",
                        color = Color.Gray,
                        size = 18.dp,
                        contentDescription = "Close",
                    )
                }
                Column(
                    modifier = Modifier.fillMaxWidth().padding(24.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    Text(
                        file.name,
                        color = Color.White,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold,
                    )
                    Spacer(Modifier.height(12.dp))
                    val b = bytes.value
                    // The branch order matters. A null b means "still loading" only when failed is
                    // false, which is why the failure branch comes first; otherwise a failed load
                    // would show a spinner forever.
                    when {
                        failed.value ->
                            Text(
                                stringResource(Res.string.bug_attachment_failed),
                                color = PsColors.textBody,
                                fontSize = 13.sp,
                            )

                        b == null ->
                            Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                                CircularProgressIndicator(color = amber)
                            }

                        // The type is decided by MIME prefix alone. For example, "image/png" goes
                        // to BytesImage, while "text/plain" or any other type falls through to
                        // text decoding.
                        file.mime.startsWith("image/") ->
                            BytesImage(
                                bytes = b,
                                modifier = Modifier.fillMaxWidth().heightIn(max = BUG_ATTACHMENT_MAX_HEIGHT),
                                contentScale = ContentScale.Fit,
                            )

                        else ->
                            Text(
                                b.decodeToString(),
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .heightIn(max = BUG_ATTACHMENT_MAX_HEIGHT)
                                    .verticalScroll(rememberScrollState()),
                                color = PsColors.textBody,
                                fontSize = 11.sp,
                                fontFamily = FontFamily.Monospace,
                            )
                    }
                    // The save button appears only once bytes have loaded. After a failure b stays
                    // null, so there is nothing to save and no button is shown.
                    if (b != null) {
                        Spacer(Modifier.height(16.dp))
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clip(RoundedCornerShape(12.dp))
                                .background(PsColors.online)
                                .padding(vertical = 10.dp)
                                .clickable {
                                    scope.launch {
                                        // When demoBlocks returns true, the coroutine returns
                                        // before writing anything, so no toast is shown either.
                                        if (state.demoBlocks(DemoLimit.DOWNLOAD)) return@launch
                                        // b is the byte array captured when this composition ran.
                                        // The boolean result picks between the saved and
                                        // save-failed toast messages.
                                        val ok = saveFileToDownloads(file.name, b)
                                        AppToast.show(
                                            if (ok) Res.string.file_saved
                                            else Res.string.file_save_failed,
                                        )
                                    }
                                },
                            contentAlignment = Alignment.Center,
                        ) {
                            Text(
                                stringResource(Res.string.save),
                                color = Color.Black,
                                fontWeight = FontWeight.Bold,
                            )
                        }
                    }
                }
            }
        }
    }
}
