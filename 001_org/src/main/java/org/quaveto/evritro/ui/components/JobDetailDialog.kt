/*
 * Shows a full-window dialog with the details of the job attached to a chat post. It has a fixed
 * header with a close button and the job kind label, a scrollable body with two amber-bordered
 * panels (the job card and its slots), and a chat button on posts by other people. The worker card
 * and the profile map are collected from AppState flows, so the dialog recomposes whenever either
 * changes. The flag for the slot editor lives here and is passed to the slots panel as a
 * MutableState; when it is set, JobSlotsDialog is composed alongside the main dialog. FactRow and
 * SlotChip are small building blocks for an icon-and-text line and a tappable time chip.
 */
package org.quaveto.evritro.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.automirrored.rounded.Chat
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import org.jetbrains.compose.resources.stringResource
import org.quaveto.evritro.core.ChatMsg
import org.quaveto.evritro.core.formatLocalClock
import org.quaveto.evritro.core.nowMillis
import org.quaveto.evritro.ui.amber
import org.quaveto.evritro.ui.chipBg
import org.quaveto.evritro.ui.jobKindLabel
import org.quaveto.evritro.ui.theme.PsColors
import org.quaveto.evritro.vm.AppState

import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.job_booked_msg
import evritro.shared.generated.resources.staff_card_caption
import evritro.shared.generated.resources.staff_cv_ask_text

/**
 * Sizes in dp used by the dialog window, the gap between panels and the slot chip corners.
 */
private const val WINDOW_CORNER_DP = 16
private const val CARD_GAP_DP = 10
private const val CHIP_RADIUS_DP = 12
private const val SLOT_COLUMNS = 4


@Composable
fun JobDetailDialog(
    state: AppState,
    post: ChatMsg,
    onDismiss: () -> Unit,
    onBooked: () -> Unit,
    onWrite: () -> Unit = {},
    onChat: () -> Unit = {},
    onOpenAuthor: () -> Unit = {},
    onOpenCard: () -> Unit = {},
) {
    // A post with no job renders nothing: the composable returns before opening any dialog.
    val staticJob = post.job ?: return
    // My own post shows the public part of my current worker card once it is filled.
    val liveCard by state.workerCard.collectAsState()
    // If the post is someone else's, or my card is not yet filled, the job keeps the card stored
    // in the post itself.
    val job = if (state.isMe(post.from) && liveCard.isFilled) {
        staticJob.copy(card = liveCard.publicPart())
    } else staticJob
    val profiles by state.profiles.collectAsState()
    // Null when the author's profile is not in the map yet; the job card panel receives it as is.
    val author = profiles[post.from]
    val mine = state.isMe(post.from)
    // Free slots are computed against the current clock on each recomposition, so slots that have
    // passed drop out the next time the dialog recomposes.
    val free = job.freeSlots(nowMillis())
    val bookedText = stringResource(Res.string.job_booked_msg, job.title)
    val cvAskText = stringResource(Res.string.staff_cv_ask_text)
    // Only these two kinds count as offering; any other kind string, including an unknown one,
    // gives false.
    val offering = job.kind == "provider" || job.kind == "seeker"
    // The state object is kept whole as well as delegated, so the slots panel can set it to open
    // the editor while this function reads it to show JobSlotsDialog.
    val addSlotsState = remember { mutableStateOf(false) }
    var addSlots by addSlotsState
    // Passed as a State rather than a read value, so the panel content reads the card itself when
    // it needs it.
    val myCard = state.workerCard.collectAsState()

    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        // TopStart places the column; the chat button overrides this with its own BottomEnd
        // alignment.
        Box(Modifier.fillMaxSize(), Alignment.TopStart) {
            Column(
                Modifier.fillMaxSize()
                    .clip(RoundedCornerShape(WINDOW_CORNER_DP.dp))
                    .background(PsColors.frame),
            ) {
                Row(
                    Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The close area is a 40 dp circle that calls the same onDismiss as a tap
                    // outside or the back action.
                    Box(
                        Modifier.size(40.dp).clip(CircleShape).clickable(onClick = onDismiss),
                        contentAlignment = Alignment.Center,
                    ) { Icon(Icons.Rounded.Close, null, tint = Color.White) }
                    Spacer(Modifier.width(8.dp))
                    Text(
                        text = stringResource(jobKindLabel(job.kind)),
                        color = Color.White,
                        fontSize = 20.sp,
                        fontWeight = FontWeight.Bold,
                        maxLines = 1,
                        softWrap = false,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
                // weight(1f) gives the scrolling body all the height left below the header, so the
                // header stays fixed while the panels scroll.
                Column(
                    Modifier.weight(1f).fillMaxWidth()
                        .verticalScroll(rememberScrollState())
                        .padding(horizontal = 12.dp),
                    verticalArrangement = Arrangement.spacedBy(CARD_GAP_DP.dp),
                ) {
                    JobCardPanel {
                        JobCardPanel(
                            job = job,
                            author = author,
                            onOpenAuthor = onOpenAuthor,
                            onOpenCard = onOpenCard,
                            offering = offering,
                        )
                    }
                    // The content object bundles everything the slots panel needs; Content() is
                    // called with it as receiver inside this panel's column.
                    JobCardPanel {
                        with(
                            JobCardPanelContent(
                                slots = free,
                                mine = mine,
                                job = job,
                                state = state,
                                post = post,
                                myCard = myCard,
                                onDismiss = onDismiss,
                                askCardText = cvAskText,
                                bookedText = bookedText,
                                onBooked = onBooked,
                                addSlots = addSlotsState,
                            )
                        ) { Content() }
                    }
                    // Extra space after the last panel so it does not end flush with the bottom
                    // edge.
                    Spacer(Modifier.height(4.dp))
                }
            }
            // Chat button over the panel, only for other people's posts.
            if (!mine) {
                // Declared after the column inside the Box, so it is drawn on top of the panels in
                // the bottom-right corner.
                FloatingActionButton(
                    onClick = onChat, modifier = Modifier.align(Alignment.BottomEnd)
                        .padding(20.dp),
                    shape = CircleShape, containerColor = amber, contentColor = Color.Black
                ) { Icon(Icons.AutoMirrored.Rounded.Chat, null, modifier = Modifier.size(24.dp)) }
            }
        }
    }
    // Slot editor opened from the slots card.
    if (addSlots) JobSlotsDialog(state = state, post = post, onDismiss = { addSlots = false })
}

@Composable
private fun JobCardPanel(content: @Composable ColumnScope.() -> Unit) {
    // Clip, background and border share one 16 dp corner shape, so the fill and the border outline
    // line up.
    Column(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp))
            .background(PsColors.surface).border(2.dp, amber, RoundedCornerShape(16.dp))
            .padding(12.dp), content = content
    )
}


@Composable
internal fun FactRow(icon: ImageVector, text: String) {
    Row(
        Modifier.padding(vertical = 3.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(icon, null, modifier = Modifier.size(16.dp), tint = PsColors.textSecondary)
        Spacer(Modifier.width(8.dp))
        Text(text = text, color = Color.White, fontSize = 13.sp)
    }
}

@Composable
internal fun RowScope.SlotChip(at: Long, enabled: Boolean, onClick: () -> Unit) {
    Box(
        Modifier.weight(1f).clip(RoundedCornerShape(CHIP_RADIUS_DP.dp))
            .background(chipBg)
            .border(1.dp, if (enabled) amber else PsColors.divider, RoundedCornerShape(CHIP_RADIUS_DP.dp))
            .clickable(enabled = enabled, onClick = onClick)
            .padding(vertical = 10.dp), contentAlignment = Alignment.Center
    ) {
        Text(
            text = formatLocalClock(at), color = if (enabled) Color.White else PsColors.textMuted,
            fontSize = 13.sp, fontWeight = FontWeight.Bold
        )
    }
}
