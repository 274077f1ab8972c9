/*
 * Renders one job meeting as a bordered card whose colour and footer come from the flags and kind
 * string the caller passes in. JobCard first works out an accent colour and a join window from its
 * inputs. It then lays out a header, the peer row, the title and time, and at most one of three
 * footers. The card holds no state and reports every tap through its callbacks, so the Join button
 * appears or disappears only when the caller recomposes with a new now. JobPill draws each
 * full-width action button.
 */
package org.quaveto.evritro.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Event
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.jetbrains.compose.resources.stringResource
import org.quaveto.evritro.core.JobPost
import org.quaveto.evritro.core.formatLocalClock
import org.quaveto.evritro.ui.amber
import org.quaveto.evritro.ui.theme.PsColors
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.job_confirm_action
import evritro.shared.generated.resources.job_join
import evritro.shared.generated.resources.job_meeting_confirmed
import evritro.shared.generated.resources.job_meeting_rejected
import evritro.shared.generated.resources.job_meeting_title
import evritro.shared.generated.resources.job_reject_action

// Caps the card's width so it reads as an object rather than a full-width row.
private const val CARD_MAX_DP = 280

/**
 * A job meeting card: a surface-coloured block framed in a tone-coloured border (red when rejected,
 * green when confirmed, amber otherwise), with an Event-icon header, the peer's identity, the job
 * title and its time. A rejected card shows a rejection note; a confirmed one shows a confirmation
 * note and, from the slot start until 15 minutes after it, a Join button; an undecided one may show
 * CONFIRM / REJECT buttons.
 */
@Composable
fun JobCard(
    kind: String,
    job: JobPost,
    peerName: String,
    peerPhoto: ByteArray?,
    decide: Boolean,
    confirmed: Boolean,
    rejected: Boolean,
    now: Long,
    onOpenPeer: () -> Unit,
    onConfirm: () -> Unit,
    onReject: () -> Unit,
    onJoin: () -> Unit,
) {
    // Precedence is red, then green, then amber. The kind string can colour the border even when
    // the matching flag is false, while the footer below follows only the flags.
    val accent = when {
        rejected || kind == "job_reject" -> PsColors.danger
        confirmed || kind == "job_confirm" -> PsColors.online
        else -> amber
    }
    // A missing slot becomes 0, so both the time text and the join window are computed from 0.
    val slot = job.slot ?: 0L
    // The window is half-open, 15 × 60 × 1000 = 900000 ms long. With slot = 1000000, a now of
    // 1000000 is joinable, but a now of 1900000 is not.
    val joinable = confirmed && now >= slot && now < slot + 15 * 60 * 1000L
    // The card sits as its own centred block across the content column.
    Box(modifier = Modifier.fillMaxWidth().padding(vertical = 3.dp), contentAlignment = Alignment.Center) {
        Column(
            modifier = Modifier
                .widthIn(max = CARD_MAX_DP.dp)
                .clip(RoundedCornerShape(16.dp))
                .background(PsColors.surface)
                .border(2.dp, accent, RoundedCornerShape(16.dp))
                .padding(12.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Rounded.Event, null, Modifier.size(16.dp), tint = accent)
                Spacer(Modifier.width(6.dp))
                Text(stringResource(Res.string.job_meeting_title), color = accent, fontSize = 15.sp, fontWeight = FontWeight.Bold)
            }
            HorizontalDivider(modifier = Modifier.padding(vertical = 8.dp), color = accent)
            // Clipping before clickable keeps the press ripple inside the rounded corners. Tapping
            // anywhere in the row, including the avatar, calls onOpenPeer.
            Row(
                modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(10.dp)).clickable(onClick = onOpenPeer).padding(vertical = 2.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Avatar(peerPhoto, 32.dp, false, onClick = onOpenPeer)
                Spacer(Modifier.width(8.dp))
                // The weight gives the name whatever width the avatar leaves, and a long name is
                // cut to one line with an ellipsis.
                Text(peerName, modifier = Modifier.weight(1f), color = Color.White, fontWeight = FontWeight.Bold,
                     overflow = TextOverflow.Ellipsis, maxLines = 1)
            }
            Spacer(Modifier.height(8.dp))
            // The title stays amber whatever the accent is, so it does not take the rejected or
            // confirmed colour.
            Text(job.title, color = amber, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            Text("${formatDate(slot)} ${formatLocalClock(slot)}", color = Color.White, fontSize = 13.sp)
            // Branch order matters: rejected wins over confirmed, and decide only applies when
            // neither is set. With all three flags false, nothing is drawn below the time.
            when {
                rejected -> {
                    HorizontalDivider(modifier = Modifier.padding(vertical = 8.dp), color = accent)
                    Text(stringResource(Res.string.job_meeting_rejected), color = accent, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                }
                confirmed -> {
                    HorizontalDivider(modifier = Modifier.padding(vertical = 8.dp), color = accent)
                    Text(stringResource(Res.string.job_meeting_confirmed), color = accent, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                    // Join appears only inside the window computed above.
                    if (joinable) {
                        Spacer(Modifier.height(10.dp))
                        JobPill(stringResource(Res.string.job_join), PsColors.online, Color.Black, onJoin)
                    }
                }
                // The two buttons are stacked vertically, with CONFIRM first.
                decide -> {
                    Spacer(Modifier.height(10.dp))
                    JobPill(stringResource(Res.string.job_confirm_action), PsColors.online, Color.Black, onConfirm)
                    Spacer(Modifier.height(6.dp))
                    JobPill(stringResource(Res.string.job_reject_action), PsColors.danger, Color.White, onReject)
                }
            }
        }
    }
}

/**
 * The clip comes before the background and the clickable, so both the fill and the ripple follow
 * the pill shape. Because padding is applied after clickable, the padded area is part of the touch
 * target.
 */
@Composable
private fun JobPill(label: String, bg: Color, fg: Color, onClick: () -> Unit) = Box(
    modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(20.dp)).background(bg).clickable(onClick = onClick).padding(vertical = 10.dp),
    contentAlignment = Alignment.Center,
) { Text(label, color = fg, fontWeight = FontWeight.Bold) }
