/*
 * Draws a run of consecutive messages from one sender as stacked bubbles, with one shared avatar
 * and one shared reaction row. Bubble lays out the group and sends each message either to
 * BubbleContent or to a preview line. For the peer's messages, it adds KindAnswer, which picks the
 * reply a chat kind takes and draws it through AnswerButton. Nothing is stored here: every tap
 * goes out through the callbacks, and statusOf is asked once for each drawn message.
 */
package org.quaveto.evritro.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.FavoriteBorder
import androidx.compose.material3.Text
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.jetbrains.compose.resources.stringResource
import org.quaveto.evritro.core.Album
import org.quaveto.evritro.core.ChatMsg
import org.quaveto.evritro.core.FilePayload
import org.quaveto.evritro.core.MsgKinds
import org.quaveto.evritro.core.Photo
import org.quaveto.evritro.core.VideoClip
import org.quaveto.evritro.ui.components.Avatar
import org.quaveto.evritro.ui.components.ReactionChip
import org.quaveto.evritro.ui.components.previewText
import org.quaveto.evritro.ui.components.rememberPreviewLabels
import org.quaveto.evritro.ui.theme.PsColors
import org.quaveto.evritro.vm.MsgStatus
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.job_join
import evritro.shared.generated.resources.ok
import evritro.shared.generated.resources.save

/**
 * One chat bubble for [group], messages of one sender: mine on the right in amber, the peer's on
 * the left under the peer's avatar. Plain messages and replies are drawn by [BubbleContent]; the
 * other chat kinds show their one-line preview with the answer they take (grant an album or the
 * address, join a group or a video call, call back, save a file, order a Bolt to a granted
 * address). The reaction counts stand under the bubble.
 */
@Composable
fun Bubble(
    group: List<ChatMsg>,
    mine: Boolean,
    statusOf: (ChatMsg) -> MsgStatus?,
    onImageClick: (Photo) -> Unit,
    onVideoClick: (VideoClip) -> Unit,
    onAlbumClick: (Album) -> Unit,
    albumLocked: (Album) -> Boolean,
    onGrantAlbum: (String, String) -> Unit,
    peerName: String,
    peerAvatar: ByteArray?,
    onOpenPeer: () -> Unit,
    onStartVideoCall: (() -> Unit)?,
    onJoinVideo: () -> Unit,
    inviteCancelled: Boolean,
    onCallBack: () -> Unit,
    onSaveFile: (FilePayload) -> Unit,
    onGrantAddress: () -> Unit,
    onBoltPickup: () -> Unit,
    poiMode: Boolean,
    onAcceptGroupInvite: (String) -> Unit,
    onDialPhone: ((String) -> Unit)?,
    onSavePhone: ((String) -> Unit)?,
    onQuoteClick: (String) -> Unit,
    reactionCounts: List<Pair<String, Int>>,
    onReactOpen: () -> Unit,
    onLikeMedia: (String) -> Unit,
    isTaxiHistory: (ChatMsg) -> Boolean,
    loadImageBytes: suspend (String) -> ByteArray?,
    loadVideoThumbs: suspend (String) -> List<ByteArray>?,
) {
    // The preview labels are looked up once for the whole group and reused by every non-plain
    // message in it.
    val labels = rememberPreviewLabels()
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 3.dp),
        horizontalArrangement = if (mine) Arrangement.End else Arrangement.Start,
        verticalAlignment = Alignment.Bottom,
    ) {
        // Only the peer's groups get an avatar. It is drawn once per group, and because the row
        // aligns to the bottom it sits beside the last bubble.
        if (!mine) {
            Avatar(peerAvatar, 28.dp, false, onClick = onOpenPeer)
            Spacer(Modifier.width(6.dp))
        }
        Column(horizontalAlignment = if (mine) Alignment.End else Alignment.Start) {
            // Each message gets its own rounded bubble, at most 280 dp wide, so a group of three
            // messages draws three stacked bubbles.
            group.forEach { msg ->
                Column(
                    Modifier.widthIn(max = 280.dp).clip(RoundedCornerShape(14.dp))
                        .background(if (mine) amber else PsColors.incomingBubble)
                        .padding(horizontal = 10.dp, vertical = 6.dp),
                ) {
                    // A message with no kind is a plain message and is drawn like a reply. Any
                    // other kind, including one KindAnswer does not list, falls to the preview
                    // branch.
                    when (msg.kind) {
                        null, MsgKinds.MSG_KIND_REPLY -> {
                            BubbleContent(
                                msg, onImageClick, onVideoClick, onAlbumClick, albumLocked, mine, statusOf(msg),
                                onDialPhone, onSavePhone, onQuoteClick,
                                loadImageBytes = loadImageBytes, loadVideoThumbs = loadVideoThumbs,
                            )
                            (msg.image?.id ?: msg.video?.id)?.let { mediaId ->
                                Icon(
                                    Icons.Rounded.FavoriteBorder, null,
                                    Modifier.size(18.dp).clickable { onLikeMedia(mediaId) },
                                    tint = Color.Black,
                                )
                            }
                        }
                        else -> {
                            // Chat kinds show only their one-line preview text, not the full
                            // content.
                            Text(previewText(msg, labels), color = Color.Black)
                            TimeStamp(msg.ts, mine, statusOf(msg))
                            // The answer button appears only on received messages, so the sender
                            // never sees a button on their own request or invite.
                            if (!mine) KindAnswer(
                                msg, onGrantAlbum, onJoinVideo, inviteCancelled, onCallBack, onSaveFile,
                                onGrantAddress, onBoltPickup, onAcceptGroupInvite,
                            )
                        }
                    }
                }
                // A 2 dp gap separates the bubbles within one group.
                Spacer(Modifier.size(2.dp))
            }
            // Reactions belong to the group as a whole: one row under the last bubble, never one
            // row per message.
            if (reactionCounts.isNotEmpty()) {
                Row(Modifier.testTag("reactions"), horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.CenterVertically) {
                    // Every chip opens the same reaction picker, whichever emoji it shows. A count
                    // is written only above one, so ("x", 1) shows just the chip and ("x", 3)
                    // shows the chip followed by "3".
                    reactionCounts.forEach { (emoji, count) ->
                        ReactionChip(emoji, false, onReactOpen)
                        if (count > 1) Text("$count", color = PsColors.textSecondary, fontSize = 11.sp)
                    }
                }
            }
        }
    }
}

/** The answer a received chat kind takes, as one button; kinds that take none show nothing. */
@Composable
private fun KindAnswer(
    msg: ChatMsg,
    onGrantAlbum: (String, String) -> Unit,
    onJoinVideo: () -> Unit,
    inviteCancelled: Boolean,
    onCallBack: () -> Unit,
    onSaveFile: (FilePayload) -> Unit,
    onGrantAddress: () -> Unit,
    onBoltPickup: () -> Unit,
    onAcceptGroupInvite: (String) -> Unit,
) {
    // This `when` has no else branch, so any kind not listed here draws no button.
    when (msg.kind) {
        // An album request carries the album id, then its name after a newline.
        MsgKinds.MSG_KIND_ALBUM_REQUEST -> msg.text?.let { t ->
            AnswerButton(stringResource(Res.string.ok)) { onGrantAlbum(t.substringBefore("\n"), t.substringAfter("\n", "")) }
        }
        MsgKinds.MSG_KIND_ADDRESS_REQUEST -> AnswerButton(stringResource(Res.string.ok), onGrantAddress)
        MsgKinds.MSG_KIND_ADDRESS_GRANT -> AnswerButton("Bolt", onBoltPickup)
        // The invite text is passed on unchanged to the accept callback. A null text shows no
        // button.
        MsgKinds.MSG_KIND_GROUP_INVITE -> msg.text?.let { json ->
            AnswerButton(stringResource(Res.string.ok)) { onAcceptGroupInvite(json) }
        }
        // inviteCancelled is a single flag for the whole group, so once it is set, every video
        // invite in this bubble group loses its join button.
        MsgKinds.MSG_KIND_VIDEO_INVITE -> if (!inviteCancelled) AnswerButton(stringResource(Res.string.job_join), onJoinVideo)
        // Both the missed-call kind and the unanswered-call kind offer the same call-back button.
        MsgKinds.MSG_KIND_MISSED_CALL, MsgKinds.MSG_KIND_CALL_UNANSWERED ->
            AnswerButton("\u260e", onCallBack)
        // If the file payload cannot be decoded, no save button is shown.
        MsgKinds.MSG_KIND_FILE -> FilePayload.decode(msg.text)?.let { file ->
            AnswerButton(stringResource(Res.string.save)) { onSaveFile(file) }
        }
    }
}

@Composable
private fun AnswerButton(label: String, onClick: () -> Unit) {
    // The order of the modifiers matters. Clipping comes before the background so the tint is
    // rounded. Clickable sits between the 4 dp top padding and the inner padding, so the tap area
    // covers the tinted pill, including its inner padding, but not the gap above it.
    Text(
        label,
        Modifier.padding(top = 4.dp).clip(RoundedCornerShape(10.dp)).background(Color.Black.copy(alpha = 0.15f))
            .clickable(onClick = onClick).padding(horizontal = 10.dp, vertical = 4.dp),
        color = Color.Black,
        fontSize = 13.sp,
    )
}
