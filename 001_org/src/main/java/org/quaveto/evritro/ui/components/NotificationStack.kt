package org.quaveto.evritro.ui.components

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import org.jetbrains.compose.resources.stringResource
import org.jetbrains.compose.ui.tooling.preview.Preview
import org.quaveto.evritro.platformName
import org.quaveto.evritro.core.ChatGroups
import org.quaveto.evritro.core.DeepLinks
import org.quaveto.evritro.core.Profile
import org.quaveto.evritro.core.avatarBytes
import org.quaveto.evritro.core.isDisplayable
import org.quaveto.evritro.core.nowMillis
import org.quaveto.evritro.core.ownText
import org.quaveto.evritro.p2p.NearbyUser
import org.quaveto.evritro.ui.IncomingSub
import org.quaveto.evritro.ui.amber
import org.quaveto.evritro.ui.preview.previewState
import org.quaveto.evritro.ui.preview.PsPreview
import org.quaveto.evritro.vm.AppState
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.follow_request_notif
import evritro.shared.generated.resources.notif_heart
import evritro.shared.generated.resources.notif_like
import evritro.shared.generated.resources.notif_visit
import evritro.shared.generated.resources.photo_message
import evritro.shared.generated.resources.unknown_user

/**
 * Upper bound on characters quoted from a liked post.
 */
private const val LIKE_SNIPPET_CHARS = 60

/**
 * The profile name wins over the name a nearby node announces; the unknown label is used only when
 * neither exists.
 */
private fun nameOf(unknown: String, profiles: Map<String, Profile>, nearby: List<NearbyUser>, id: String): String =
    profiles[id]?.displayName
        ?: nearby.firstOrNull { it.announce.nodeId == id }?.announce?.displayName
        ?: unknown

/**
 * Null when the peer has no stored profile.
 */
private fun photoOf(profiles: Map<String, Profile>, id: String): ByteArray? = profiles[id]?.avatarBytes

/**
 * The stack of pending notifications (unread chats, hearts, likes, group
 * mentions, follow requests and visits), newest first; entries the user
 * dismissed or already saw are left out.
 */
@Composable
fun NotificationStack(
    state: AppState,
    onOpenChat: (peer: String) -> Unit,
    onOpenSub: (IncomingSub) -> Unit,
) {
    val conversations by state.conversations.collectAsState()
    val interestsInN by state.interestsIn.collectAsState()
    val interestsSeenAt by state.interestsSeenAt.collectAsState()
    val postLikersN by state.postLikers.collectAsState()
    val likesSeenAt by state.likesSeenAt.collectAsState()
    val visitorsInN by state.visitorsIn.collectAsState()
    val visitorsSeenAt by state.visitorsSeenAt.collectAsState()
    val profileMap by state.profiles.collectAsState()
    val peers by state.nearby.collectAsState()
    val unknownName = stringResource(Res.string.unknown_user)
    val dismissed by state.dismissedNotifs.collectAsState()
    // Event keys the user has already seen; those entries are not shown again.
    val seenEvents by state.seenEvents.collectAsState()
    val publicPosts by state.publicPosts.collectAsState()
    val followReqs by state.followRequestsIn.collectAsState()

    // Dismissal matches the entry id exactly, so a later event from the same peer, with a new
    // timestamp in its id, shows again.
    val entries =
        buildList {
            // A conversation notifies only while it has unread messages and a last message from the
            // peer (an own one sent outside the open chat leaves them unread); its id includes that
            // message's timestamp, so each new message is a new entry.
            conversations.forEach { c ->
                c.last?.takeIf { c.unread > 0 && !state.isMe(it.from) }?.let { last ->
                    add(NotifEntry("chat:${c.peer}:${last.ts}", last.ts, c.name, msgPreviewText(last), c.thumb, chatPeer = c.peer))
                }
            }
            // Hearts, likes and visits only notify when newer than the last look
            // at their screen and not already seen.
            interestsInN.forEach { g ->
                if (g.ts > interestsSeenAt && "interest:${g.peer}|${g.ts}" !in seenEvents) {
                    add(NotifEntry("interest:${g.peer}:${g.ts}", g.ts, nameOf(unknownName, profileMap, peers, g.peer), stringResource(Res.string.notif_heart), photoOf(profileMap, g.peer), openSub = IncomingSub.Interests))
                }
            }
            postLikersN.forEach { g ->
                if (g.ts > likesSeenAt && "like:${g.postId}|${g.peer}" !in seenEvents) {
                    val liked = publicPosts.firstOrNull { it.publicUuid == g.postId }
                    // The snippet is capped at LIKE_SNIPPET_CHARS; with no matching post there is
                    // no snippet and only the bare label is shown.
                    val snippet = liked?.ownText()?.take(LIKE_SNIPPET_CHARS)
                    add(
                        NotifEntry(
                            "like:${g.postId}|${g.peer}", g.ts,
                            nameOf(unknownName, profileMap, peers, g.peer),
                            stringResource(Res.string.notif_like) + (snippet?.let { ": „$it“" } ?: ""),
                            photoOf(profileMap, g.peer), openSub = IncomingSub.Likes,
                            groupMsg = liked?.let { ChatGroups.canon(it.group) + "|" + g.postId },
                        ),
                    )
                }
            }
            // Group posts from someone else that mention me, at most 25 hours old.
            publicPosts.forEach { m ->
                val grp = m.group ?: return@forEach
                val mention = m.mention ?: return@forEach
                // 90_000_000 ms is 25 × 3_600_000 ms, i.e. 25 hours; a mention posted 26 hours ago
                // is skipped.
                if (!state.isMe(m.from) && state.isMe(mention) &&
                    nowMillis() - m.ts <= 90_000_000L &&
                    "gmention:${m.publicUuid}" !in seenEvents
                ) {
                    // Lines starting with "↪" are dropped and the rest is joined with spaces, so
                    // "↪ quote\nhi\nthere" becomes "hi there".
                    val body =
                        m.text.orEmpty().lines().filterNot { it.trimStart().startsWith("↪") }
                            .joinToString(" ").trim()
                    // A mention without text gets a photo label instead of an empty line.
                    add(
                        NotifEntry(
                            "gmention:${m.publicUuid}", m.ts,
                            nameOf(unknownName, profileMap, peers, m.from),
                            body.ifBlank { stringResource(Res.string.photo_message) },
                            photoOf(profileMap, m.from),
                            groupMsg = "${ChatGroups.canon(grp)}|${m.publicUuid}",
                        ),
                    )
                }
            }
            // Pending follow requests from displayable profiles.
            followReqs.forEach { (peer, ts) ->
                if ("followreq:$peer" !in seenEvents &&
                    profileMap[peer].isDisplayable
                ) {
                    add(
                        NotifEntry(
                            "followreq:$peer", ts,
                            nameOf(unknownName, profileMap, peers, peer),
                            stringResource(Res.string.follow_request_notif),
                            photoOf(profileMap, peer), followReq = peer,
                        ),
                    )
                }
            }
            // Visits from peers whose profile is not displayable are dropped before the time and
            // seen checks.
            visitorsInN.forEach { v ->
                if (!profileMap[v.peer].isDisplayable) return@forEach
                if (v.ts > visitorsSeenAt && "visit:${v.peer}|${v.ts}" !in seenEvents) {
                    add(NotifEntry("visit:${v.peer}:${v.ts}", v.ts, nameOf(unknownName, profileMap, peers, v.peer), stringResource(Res.string.notif_visit), photoOf(profileMap, v.peer), openSub = IncomingSub.Visitors))
                }
            }
        }
            .filterNot { it.id in dismissed }
            .sortedByDescending { it.ts }
    // With no entries left after filtering, nothing is composed at all.
    val latest = entries.firstOrNull() ?: return
    // The close button is only offered on Desktop and Web.
    val wide = remember { platformName().let { it.startsWith("Desktop") || it.startsWith("Web") } }
    // The dismiss coroutine must outlive the click handler, so it runs in the composition's scope.
    val scope = rememberCoroutineScope()
    // Only the newest entry drives the animation, keyed by its id, so the whole stack slides in
    // again whenever a newer entry arrives, not when an older one is removed.
    AnimatedContent(
        targetState = latest,
        modifier = Modifier.fillMaxWidth(),
        // A new entry slides in from below and fades in; the old one fades out quickly.
        transitionSpec = {
            (slideInVertically { it } + fadeIn()) togetherWith
                fadeOut(animationSpec = tween(durationMillis = 90, delayMillis = 0), targetAlpha = 0f)
        },
        contentKey = { it.id },
    ) { shown ->
        Column(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .navigationBarsPadding()
                    .padding(horizontal = 10.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // Newest at the bottom, older entries above it.
            entries.asReversed().forEach { e ->
                TrayEntry(
                    entry = e,
                    onTap = remember(e.id, e.groupMsg) {
                        {
                            // Precedence follows this order. A like whose post is in publicPosts
                            // has both groupMsg and openSub, so it opens the group post; if the
                            // post is unknown, groupMsg is null and it opens the Likes screen.
                            // An entry that opens a post is marked seen first (its id is its seen key).
                            when {
                                e.chatPeer != null -> onOpenChat(e.chatPeer)
                                e.groupMsg != null -> { state.markEventSeen(e.id); state.openPublicGroupById(e.groupMsg) }
                                e.openSub != null -> onOpenSub(e.openSub)
                                e.followReq != null -> DeepLinks.openFollowReq.value = e.followReq
                            }
                        }
                    },
                    onDismiss = remember(e.id) { { scope.launch { state.dismissNotifOnDisk(e.id) } } },
                    showClose = wide && e == shown,
                )
            }
        }
    }
}

@Preview
@Composable
private fun NotificationStackPreview() {
    PsPreview {
        NotificationStackPreviewContent()
    }
}

/** One notification of the stack: photo, name and text on an amber card; a tap opens it, the close mark dismisses it. */
@Composable
private fun TrayEntry(entry: NotifEntry, onTap: () -> Unit, onDismiss: () -> Unit, showClose: Boolean) {
    Row(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(amber).clickable(onClick = onTap)
            .padding(horizontal = 14.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Avatar(entry.photo, 44.dp, online = false, onClick = onTap)
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(entry.name, color = Color.Black, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(entry.text, color = Color.Black, fontSize = 14.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
        }
        if (showClose) {
            Spacer(Modifier.width(8.dp))
            Icon(Icons.Rounded.Close, null, Modifier.size(20.dp).clickable(onClick = onDismiss).testTag("notifClose"), tint = Color.Black)
        }
    }
}

@Composable
private fun NotificationStackPreviewContent() = NotificationStack(previewState(), onOpenChat = {}, onOpenSub = {})
