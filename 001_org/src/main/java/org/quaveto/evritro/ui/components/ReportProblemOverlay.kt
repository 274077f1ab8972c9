/*
 * Draws a draggable bug button over its box and, above it, a problem-report form for a title, a
 * body, an incident kind and up to five screenshots held in AppState. Title and body are local
 * copies that are filled once from the saved draft and written back to the draft on every edit. A
 * screenshot click sets `capturing`, which makes the next composition draw nothing, then adds the
 * image and reopens the form. The button position is a pixel offset from its resting corner. It is
 * clamped to the box, saved when a drag ends, and clamped again whenever the saved value or the
 * box size changes.
 */
package org.quaveto.evritro.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.Send
import androidx.compose.material.icons.rounded.BugReport
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material.icons.rounded.PhotoCamera
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.jetbrains.compose.resources.stringResource
import org.jetbrains.compose.ui.tooling.preview.Preview
import org.quaveto.evritro.ui.amber
import org.quaveto.evritro.ui.preview.PsPreview
import org.quaveto.evritro.ui.theme.PsColors
import org.quaveto.evritro.vm.AppState
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.incident_kind_hint
import evritro.shared.generated.resources.report_body_hint
import evritro.shared.generated.resources.report_clear
import evritro.shared.generated.resources.report_problem
import evritro.shared.generated.resources.report_screenshot
import evritro.shared.generated.resources.report_title_hint
import evritro.shared.generated.resources.send
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

/**
 * The form uses the same end and bottom padding as the button, so it sits at the button's resting
 * corner and does not follow a dragged button.
 */
private val REPORT_FAB_SIZE = 40.dp
private val REPORT_FAB_END_PAD = 10.dp
private val REPORT_FAB_BOTTOM_PAD = 118.dp

/**
 * Draggable bug fab in the bottom-right corner of the box with a report form anchored above it.
 * The form opens by tapping the fab or when [openSignal] is positive; nothing is drawn while a
 * screenshot is being captured.
 *
 * @param state App state holding the report draft, screenshots and fab offset.
 * @param contextLabel Supplies the context label sent with the report.
 * @param capture Captures a screenshot.
 * @param showFab Whether the fab is shown.
 * @param openSignal A positive value opens the form.
 * @param onClosed Called when the form is not open and the fab is hidden.
 */
@Composable
fun BoxScope.ReportProblemOverlay(
    state: AppState,
    contextLabel: () -> String,
    capture: suspend () -> ImageBitmap,
    showFab: Boolean = true,
    openSignal: Int = 0,
    onClosed: () -> Unit = {},
) {
    // Tied to this composition and needed because `capture` is a suspend function started from a
    // click handler.
    val scope = rememberCoroutineScope()
    // Kept only in composition, not in AppState, so the form starts closed each time the overlay
    // enters composition.
    var open by remember { mutableStateOf(false) }

    // External request to open the form.
    LaunchedEffect(openSignal) { if (openSignal > 0) open = true }

    // Keyed on both values, so it fires when either changes. For example, if the fab is hidden and
    // the form was opened by `openSignal`, closing the form calls `onClosed`.
    LaunchedEffect(open, showFab) {
        if (!open && !showFab) onClosed()
    }

    var capturing by remember { mutableStateOf(false) }
    // Local mirrors of the draft, so the text fields react at once instead of waiting for state to
    // round-trip.
    var title by remember { mutableStateOf("") }
    var body by remember { mutableStateOf("") }
    // The screenshot list drives the numbered chips, the five-shot limit and whether Send is
    // enabled.
    val shots by state.reportShots.collectAsState()

    // Load the saved draft and prefill title and body.
    LaunchedEffect(Unit) {
        // The draft must finish loading before `reportTitle` and `reportBody` are read. They are
        // copied only once, so later changes to those flows do not reach these fields.
        state.loadReportDraft()
        title = state.reportTitle.value
        body = state.reportBody.value
    }

    // Nothing is drawn while a screenshot is being taken.
    if (capturing) return

    // A pair whose first value is the x offset and second value is the y offset, both in pixels.
    val saved by state.reportFabOffset.collectAsState()
    // Fab drag offset (px) from its bottom-end corner, starting at the saved offset.
    var drag by remember { mutableStateOf(Offset(saved.first, saved.second)) }

    BoxWithConstraints(Modifier.matchParentSize()) {
        val density = LocalDensity.current
        val fabPx = with(density) { REPORT_FAB_SIZE.toPx() }
        val endPadPx = with(density) { REPORT_FAB_END_PAD.toPx() }
        val bottomPadPx = with(density) { REPORT_FAB_BOTTOM_PAD.toPx() }
        // The offset range runs from `minX` (button's left edge at x = 0) to `endPadPx` (right
        // edge at the box edge, cancelling the end padding). For example, with a 1080 px width at
        // density 2.625, the button is 105 px and the pad is 26.25 px, so x lies between -948.75
        // and 26.25.
        val minX = -(constraints.maxWidth - fabPx - endPadPx)
        // Same idea vertically: the top edge can reach y = 0 and the bottom edge can reach the
        // box's bottom, where the offset equals `bottomPadPx`.
        val minYOffset = -(constraints.maxHeight - fabPx - bottomPadPx)

        // Keeps the fab inside the box.
        fun clamp(o: Offset) = Offset(o.x.coerceIn(minX, endPadPx), o.y.coerceIn(minYOffset, bottomPadPx))

        // Runs whenever the saved offset changes or the box is resized, so a position saved on a
        // larger screen is pulled back inside. It also overwrites `drag` with the clamped saved
        // value after each save.
        LaunchedEffect(saved, minX, minYOffset) {
            drag = clamp(Offset(saved.first, saved.second))
        }

        // Tapping outside the form closes it.
        if (open) Box(Modifier.matchParentSize().pointerInput(Unit) { detectTapGestures { open = false } })

        // Drawn after the tap-catching background box, so it sits above it. Its own empty tap
        // detector keeps taps on the form from reaching that box and closing it.
        if (open) {
            // Form anchored to the bottom-end corner, above the keyboard.
            Column(
                Modifier.align(Alignment.BottomEnd)
                    .imePadding()
                    .padding(end = REPORT_FAB_END_PAD, bottom = REPORT_FAB_BOTTOM_PAD)
                    .pointerInput(Unit) { detectTapGestures { /* don't pass the tap outside */ } },
                horizontalAlignment = Alignment.End,
            ) {
                // The card itself, capped at 300 dp wide and drawn with an amber border.
                Column(
                    Modifier.widthIn(max = 300.dp).padding(bottom = 8.dp).clip(RoundedCornerShape(14.dp))
                        .background(PsColors.surface).border(1.5.dp, amber, RoundedCornerShape(14.dp))
                        .padding(12.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start,
                ) {
                    Row(Modifier, verticalAlignment = Alignment.CenterVertically) {
                        Icon(Icons.Rounded.BugReport, null, Modifier.size(18.dp), tint = amber)
                        Spacer(Modifier.width(8.dp))
                        Text(
                            stringResource(Res.string.report_problem),
                            color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold,
                            modifier = Modifier.weight(1f),
                        )
                        // Closes the form but leaves the draft and the screenshots in place.
                        Icon(
                            Icons.Rounded.Close, null, Modifier.size(18.dp).clickable { open = false },
                            tint = PsColors.textSecondary
                        )
                    }
                    // Collected only while the form is open. The incident kind has no local copy
                    // and goes straight to state on selection.
                    val kind by state.reportKind.collectAsState()
                    Text(stringResource(Res.string.incident_kind_hint),
                        color = PsColors.textSecondary, fontSize = 11.sp)
                    IncidentKindPicker(kind) { state.updateReportKind(it) }
                    Box(
                        Modifier.fillMaxWidth().clip(RoundedCornerShape(8.dp))
                            .background(Color.Black)
                            .padding(horizontal = 10.dp, vertical = 8.dp),
                    ) {
                        // The hint sits underneath the text field in the same Box and shows only
                        // while the title is empty.
                        if (title.isEmpty()) Text(
                            stringResource(Res.string.report_title_hint), color = Color.Gray, fontSize = 13.sp
                        )
                        // Every keystroke updates both the local title and the saved draft, paired
                        // with the current body.
                        BasicTextField(
                            value = title,
                            onValueChange = { title = it; state.updateReportDraft(it, body) },
                            modifier = Modifier.fillMaxWidth(),
                            textStyle = TextStyle(color = Color.White, fontSize = 13.sp),
                            singleLine = true,
                            cursorBrush = SolidColor(Color.White),
                        )
                    }
                    // Remembered inside the open branch, so a new requester is created each time
                    // the form opens.
                    val bodyFocus = remember { FocusRequester() }
                    // Body: tapping anywhere in the box focuses the field.
                    Box(
                        Modifier.fillMaxWidth().height(84.dp).clip(RoundedCornerShape(8.dp))
                            .background(Color.Black).clickable { bodyFocus.requestFocus() }
                            .padding(horizontal = 10.dp, vertical = 8.dp),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        if (body.isEmpty()) Text(
                            stringResource(Res.string.report_body_hint), color = Color.Gray, fontSize = 13.sp
                        )
                        // `body` is assigned before `updateReportDraft` is called, so the draft
                        // receives the new text rather than the previous value.
                        BasicTextField(
                            value = body,
                            onValueChange = { body = it; state.updateReportDraft(title, body) },
                            modifier = Modifier.fillMaxWidth().focusRequester(bodyFocus),
                            textStyle = TextStyle(color = Color.White, fontSize = 13.sp),
                            cursorBrush = SolidColor(Color.White),
                        )
                    }
                    // Attached screenshots.
                    if (shots.isNotEmpty()) {
                        // Each screenshot is shown only as a numbered chip. Tapping a chip removes
                        // the shot at that position, and the chips after it are renumbered on the
                        // next composition.
                        LazyRow(
                            horizontalArrangement = Arrangement.spacedBy(6.dp),
                        ) {
                            itemsIndexed(shots) { pos, _ ->
                                Text(
                                    "${pos + 1}",
                                    Modifier.clip(RoundedCornerShape(6.dp)).background(Color.Black)
                                        .clickable { state.removeReportShot(pos) }
                                        .padding(horizontal = 8.dp, vertical = 4.dp),
                                    color = Color.White, fontSize = 11.sp,
                                )
                            }
                        }
                    }
                    // [Screenshot] ... [Clear] [Send].
                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.CenterVertically) {
                        // At five screenshots the button turns grey and its click is disabled.
                        val canShoot = shots.size < 5
                        Row(
                            Modifier.clip(RoundedCornerShape(12.dp)).background(if (canShoot) amber else PsColors.surfaceDark)
                                .clickable(enabled = canShoot) {
                                    // `capturing` becomes true before `capture()` is called, so
                                    // the next composition draws nothing. The `finally` block
                                    // resets the flag and shows the form again even if `capture()`
                                    // throws. The exception then still propagates out of the
                                    // coroutine.
                                    scope.launch {
                                        capturing = true
                                        try {
                                            state.addReportShot(capture())
                                        } finally {
                                            capturing = false
                                            // `open` is remembered before the early return, so it
                                            // survives capture. Setting it here guarantees the
                                            // form is visible again afterwards.
                                            open = true
                                        }
                                    }
                                }
                                .padding(horizontal = 10.dp, vertical = 6.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Icon(
                                imageVector = Icons.Rounded.PhotoCamera,
                                contentDescription = stringResource(Res.string.report_screenshot),
                                modifier = Modifier.size(16.dp),
                                tint = if (canShoot) Color.Black else Color.Gray,
                            )
                        }
                        // Takes up the free width, so Clear and Send are pushed to the end of the
                        // row.
                        Spacer(Modifier.weight(1f))
                        // The local title and body are reset by hand because they are not reloaded
                        // from state after `clearReportDraft`.
                        Box(
                            Modifier.clip(RoundedCornerShape(12.dp)).background(PsColors.danger)
                                .clickable { state.clearReportDraft(); title = ""; body = "" }
                                .padding(horizontal = 12.dp, vertical = 6.dp),
                        ) {
                            Icon(
                                imageVector = Icons.Rounded.Delete,
                                contentDescription = stringResource(Res.string.report_clear),
                                modifier = Modifier.size(16.dp),
                                tint = Color.White,
                            )
                        }
                        // Needs some non-blank text or at least one screenshot. For example, a
                        // title of "  " with an empty body and no shots leaves Send disabled.
                        val canSend = title.isNotBlank() || body.isNotBlank() || shots.isNotEmpty()
                        Box(
                            Modifier.clip(RoundedCornerShape(12.dp)).background(if (canSend) amber else PsColors.surfaceDark)
                                .clickable(enabled = canSend) {
                                    // The context label is read at click time. This code clears
                                    // only the local text and closes the form; it does not touch
                                    // the screenshot list here.
                                    state.sendReport(contextLabel()); title = ""; body = ""; open = false
                                }
                                .padding(horizontal = 12.dp, vertical = 6.dp),
                        ) {
                            Icon(
                                imageVector = Icons.AutoMirrored.Rounded.Send,
                                contentDescription = stringResource(Res.string.send),
                                modifier = Modifier.size(16.dp),
                                tint = if (canSend) Color.Black else Color.Gray,
                            )
                        }
                    }
                }
            }
        }

        // The draggable bug fab.
        if (showFab) Column(
            Modifier
                .align(Alignment.BottomEnd)
                .padding(end = REPORT_FAB_END_PAD, bottom = REPORT_FAB_BOTTOM_PAD)
                .offset { IntOffset(drag.x.roundToInt(), drag.y.roundToInt()) },
            horizontalAlignment = Alignment.End,
        ) {
            // The gesture block is keyed on the bounds, so it restarts with a fresh `clamp` after
            // a resize. Drag events are consumed, so a drag does not also toggle the form the way
            // a tap does.
            Box(
                Modifier.size(REPORT_FAB_SIZE).clip(CircleShape)
                    .background(if (open) amber else PsColors.surface)
                    .border(1.5.dp, amber, CircleShape)
                    .pointerInput(minX, minYOffset) {
                        // Drag moves the fab within the box; the final offset is saved.
                        detectDragGestures(
                            onDragEnd = { state.setReportFabOffset(drag.x, drag.y) },
                        ) { change, amount ->
                            change.consume()
                            // Each step adds the finger's movement and clamps the result. For
                            // example, starting at (0, 0), a move of (-50, 30) gives (-50, 30),
                            // which is inside both ranges. Only the final offset is saved, in
                            // `onDragEnd`.
                            drag = clamp(drag + amount)
                        }
                    }.clickable { open = !open }, contentAlignment = Alignment.Center,
            ) {
                // The tint is the inverse of the background: black on amber while open, amber
                // otherwise.
                Icon(
                    Icons.Rounded.BugReport, contentDescription = stringResource(Res.string.report_problem),
                    modifier = Modifier.size(22.dp),
                    tint = if (open) Color.Black else amber,
                )
            }
        }
    }
}

/**
 * `capture` throws here, so the screenshot button cannot add an image in the preview.
 */
@Preview
@Composable
private fun ReportProblemOverlayPreview() = PsPreview {
    // A full-size Box supplies the BoxScope that the overlay extension function needs.
    Box(Modifier.fillMaxSize()) {
        ReportProblemOverlay(
            state = AppState(),
            contextLabel = { "" },
            capture = { throw IllegalStateException() },
        )
    }
}
