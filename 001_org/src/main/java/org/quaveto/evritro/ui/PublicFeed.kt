/*
 * Shows one public feed with a composer above it, picking its posts in one of three ways. With
 * privateTl it merges my private timeline with those of the people followed. With feedId it keeps
 * the wall posts of that group. Otherwise it keeps the wall posts that have no group. The draft
 * and the reply mention are remembered per feed; a send goes through AppState and then clears
 * both, and a shared text from DeepLinks can prefill the draft. Each post becomes a PublicPostRow,
 * whose callbacks are remembered action objects built from the AppState and the post.
 */
package org.quaveto.evritro.ui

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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.Reply
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.ContentCopy
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material.icons.rounded.NotificationsActive
import androidx.compose.material.icons.rounded.NotificationsNone
import androidx.compose.material.icons.rounded.Send
import androidx.compose.material.icons.rounded.Share
import androidx.compose.material.icons.rounded.Translate
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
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
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch
import org.jetbrains.compose.resources.stringResource
import org.quaveto.evritro.core.ChatGroups
import org.quaveto.evritro.core.ChatMsg
import org.quaveto.evritro.core.QUOTE_PREFIX
import org.quaveto.evritro.core.ownText
import org.quaveto.evritro.core.firstUrl
import org.quaveto.evritro.core.translateSupported
import org.quaveto.evritro.ui.components.ChatComposerField
import org.quaveto.evritro.ui.components.LinkPreviewCard
import org.quaveto.evritro.ui.components.PostLikeButtons
import org.quaveto.evritro.ui.components.timeAgo
import org.quaveto.evritro.ui.theme.PsColors
import org.quaveto.evritro.vm.AppState
import org.quaveto.evritro.vm.fetchFollowedPrivates
import org.quaveto.evritro.core.DeepLinks
import androidx.compose.runtime.LaunchedEffect
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.post_delete
import evritro.shared.generated.resources.send
import evritro.shared.generated.resources.shared_via_evritro
import evritro.shared.generated.resources.translate_action
import evritro.shared.generated.resources.unknown_user

/**
 * A public feed: the wall (no [feedId]), a topic or board group ([feedId], e.g. the emergency and
 * lost & found boards), or with [privateTl] the private timelines of the people followed and my own.
 * On top a composer posts through AppState; below, the feed's posts newest first, each with its
 * author, text, like/dislike, alert, (group feeds) reply, share, copy, translate and (own posts) delete. Tapping an
 * author opens them through [onOpen]; [onAdd], when given, adds a topic.
 */
@Composable
fun PublicFeed(
    state: AppState,
    onOpen: (String) -> Unit,
    feedId: String? = null,
    onAdd: (() -> Unit)? = null,
    privateTl: Boolean = false,
) {
    // Only the lists the active mode needs are used below, but all of them are collected, so a
    // change to any of them recomposes the feed.
    val wall by state.publicPosts.collectAsState()
    val followed by state.followedPrivatePosts.collectAsState()
    val mine by state.myPrivateTimeline.collectAsState()
    val liked by state.likedPosts.collectAsState()
    val disliked by state.dislikedPosts.collectAsState()
    val likeCounts by state.postLikeCounts.collectAsState()
    val dislikeCounts by state.postDislikeCounts.collectAsState()
    val profiles by state.profiles.collectAsState()
    // A group feed holds the posts of its group only; the wall the posts of none.
    val posts = when {
        // distinctBy keeps the first copy, and my own posts come first, so on a shared publicUuid
        // my copy is the one kept; the result is then sorted newest first by ts.
        privateTl -> (mine + followed).distinctBy { it.publicUuid }.sortedByDescending { it.ts }
        // Both sides pass through ChatGroups.canon, so a post matches the feed whenever their
        // canonical group forms are equal. These two branches keep the wall's own order.
        feedId != null -> wall.filter { ChatGroups.canon(it.group) == ChatGroups.canon(feedId) }
        else -> wall.filter { it.group == null }
    }
    val feedScope = rememberCoroutineScope()
    val clipboard = LocalClipboardManager.current
    // Resolved here because stringResource can only be called during composition, not inside the
    // click callbacks that use these texts.
    val shareBrand = stringResource(Res.string.shared_via_evritro)
    val unknown = stringResource(Res.string.unknown_user)
    // Keyed on the feed, so moving to another feed or mode starts from an empty draft. The holder
    // itself is passed to the reply action.
    val draftState = remember(feedId, privateTl) { mutableStateOf(TextFieldValue("")) }
    var draft by draftState
    // Whom the post being written answers (set by a post's reply in a group feed); sent with it.
    val mention = remember(feedId) { mutableStateOf<String?>(null) }
    val composerFocus = remember { FocusRequester() }
    val keyboard = LocalSoftwareKeyboardController.current
    // The private timeline pulls the pages of the people followed; a share handed here fills the composer.
    if (privateTl) LaunchedEffect(Unit) { state.fetchFollowedPrivates() }
    val shared by DeepLinks.shareToPublic.collectAsState()
    // A share is taken only by a feed without feedId whose privateTl matches shareToPrivate. With
    // shareToPrivate true, the wall skips it and the private timeline takes it. A null text gives
    // an empty draft.
    LaunchedEffect(shared) {
        val sh = shared ?: return@LaunchedEffect
        if (feedId == null && privateTl == DeepLinks.shareToPrivate.value) {
            draft = TextFieldValue(sh.text.orEmpty())
            // Cleared once taken, so the share fills only one composer and is not applied again.
            DeepLinks.shareToPublic.value = null
        }
    }

    Column(Modifier.fillMaxSize().background(PsColors.bg).testTag("publicFeed")) {
        // The composer posts on the wall, the boards or the own private timeline.
        Row(
            Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            if (onAdd != null) {
                IconButton(onClick = onAdd, modifier = Modifier.size(36.dp)) {
                    Icon(Icons.Rounded.Add, null, tint = PsColors.accent)
                }
            }
            Box(
                Modifier.weight(1f).clip(RoundedCornerShape(18.dp)).background(PsColors.surface)
                    .padding(horizontal = 12.dp, vertical = 10.dp),
            ) {
                // The composer edits draft directly; draft holds the whole TextFieldValue, so the
                // selection is kept along with the text.
                ChatComposerField(draft, { draft = it }, Modifier.fillMaxWidth().focusRequester(composerFocus).testTag("publicComposer"))
            }
            IconButton(
                onClick = {
                    // A draft with no words of its own (blank, or only quote lines) posts nothing and
                    // leaves the composer as it is; the mention goes only with the quote it was set for.
                    val text = draft.text.trim()
                    if (ChatMsg("", "", text, ts = 0L).ownText() != null) {
                        // A line counts as a quote if it starts with QUOTE_PREFIX after leading
                        // spaces. If the user deletes every quote line after a reply, this is
                        // false and the post goes without a mention.
                        val quoted = text.lines().any { it.trimStart().startsWith(QUOTE_PREFIX) }
                        // Private posts take the text alone; group and mention apply only to
                        // public sends.
                        if (privateTl) state.sendPrivate(text) else state.sendPublic(text, group = feedId, mention = mention.value?.takeIf { quoted })
                        // The composer is emptied and the mention dropped only after a post is
                        // actually sent.
                        draft = TextFieldValue("")
                        mention.value = null
                    }
                },
                modifier = Modifier.testTag("publicSend"),
            ) {
                Icon(Icons.Rounded.Send, stringResource(Res.string.send), tint = PsColors.accent)
            }
        }
        LazyColumn(Modifier.weight(1f).fillMaxWidth().testTag("publicPosts")) {
            // Rows are keyed by publicUuid, so Compose keeps each post's row state across
            // reorders.
            items(posts, key = { it.publicUuid }) { post ->
                val own = state.isMe(post.from)
                // My own name is read from myProfile's current value rather than collected.
                val author = if (own) state.myProfile.value.displayName else profiles[post.from]?.displayName
                // The author's name falls back in order: a non-blank display name, then peerName,
                // then the localized unknown-user text.
                PublicPostRow(
                    post = post,
                    own = own,
                    author = author?.takeIf { it.isNotBlank() } ?: state.peerName(post.from) ?: unknown,
                    liked = post.publicUuid in liked,
                    likeCount = likeCounts[post.publicUuid] ?: 0,
                    disliked = post.publicUuid in disliked,
                    dislikeCount = dislikeCounts[post.publicUuid] ?: 0,
                    onAuthor = { onOpen(post.from) },
                    onLike = remember(state, post) { LikeAction(state, post) },
                    onDislike = remember(state, post) { DislikeAction(state, post) },
                    onAlert = remember(state, post) { AlertAction(state, post) },
                    onShare = remember(shareBrand, post) {
                        // Gets the resolved branding text together with the post text, since the
                        // click callback cannot resolve resources.
                        ShareBrandedPostAction(shareBrand, post.text, feedScope, post, state)
                    },
                    onCopy = remember(post, clipboard) { CopyAction(feedScope, post, state, post.text, clipboard) },
                    onTranslate = post.text?.takeIf { it.isNotBlank() && translateSupported() }
                        ?.let { t -> remember(t) { TranslateAction(t) } },
                    onDelete = if (own) remember(post) { DeletePostAction(privateTl, state, post) } else null,
                    onReply = if (feedId != null) {
                        // Reply exists only in group feeds. It receives the draft holder, the
                        // mention, the keyboard and the composer's focus requester, the things it
                        // needs to fill in a quote.
                        remember(post, draftState) { ReplyQuoteAction(post, state, this, keyboard, draftState, mention, composerFocus) }
                    } else null,
                )
            }
        }
    }
}

/** One post of the feed: author and time, text, reactions and the post's actions. */
@Composable
private fun PublicPostRow(
    post: ChatMsg,
    own: Boolean,
    author: String,
    liked: Boolean,
    likeCount: Int,
    disliked: Boolean,
    dislikeCount: Int,
    onAuthor: () -> Unit,
    onLike: () -> Unit,
    onDislike: () -> Unit,
    onAlert: () -> Unit,
    onShare: () -> Unit,
    onCopy: () -> Unit,
    onTranslate: (() -> Unit)?,
    onDelete: (() -> Unit)?,
    onReply: (() -> Unit)?,
) {
    Column(
        Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 6.dp)
            .clip(RoundedCornerShape(14.dp)).background(PsColors.surface).padding(12.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                author,
                Modifier.weight(1f).clickable(onClick = onAuthor),
                color = PsColors.textBody,
                fontWeight = FontWeight.Bold,
                fontSize = 14.sp,
            )
            // The time label is computed from post.ts during composition.
            Text(timeAgo(post.ts), color = PsColors.textSecondary, fontSize = 12.sp)
        }
        // A null or blank text shows neither the spacer nor the text.
        post.text?.takeIf { it.isNotBlank() }?.let {
            Spacer(Modifier.size(4.dp))
            Text(it, color = PsColors.textBody)
        }
        // A link in the text shows its preview card below it, as the timeline rows do.
        firstUrl(post.text)?.let { url ->
            Spacer(Modifier.size(6.dp))
            // The preview card is shown for the first URL that firstUrl finds in the text.
            LinkPreviewCard(url, Modifier.fillMaxWidth())
        }
        Row(
            Modifier.fillMaxWidth().padding(top = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            // own goes to PostLikeButtons along with the counts, which are 0 for posts that have
            // no entry.
            PostLikeButtons(own, liked, likeCount, disliked, dislikeCount, onLike, onDislike)
            Spacer(Modifier.weight(1f))
            // Only the author raises or lowers the alert of a post.
            if (own) {
                // The bell is filled and accent-tinted while post.alert is set, and outlined and
                // grey otherwise.
                IconButton(onClick = onAlert, modifier = Modifier.size(32.dp)) {
                    Icon(
                        if (post.alert) Icons.Rounded.NotificationsActive else Icons.Rounded.NotificationsNone,
                        null,
                        Modifier.size(18.dp),
                        tint = if (post.alert) PsColors.accent else PsColors.textSecondary,
                    )
                }
            }
            // A null callback means the button is left out entirely rather than disabled; the
            // translate and delete buttons below follow the same rule.
            if (onReply != null) {
                IconButton(onClick = onReply, modifier = Modifier.size(32.dp).testTag("postReply")) {
                    Icon(Icons.AutoMirrored.Rounded.Reply, null, Modifier.size(18.dp), tint = PsColors.textSecondary)
                }
            }
            IconButton(onClick = onShare, modifier = Modifier.size(32.dp)) {
                Icon(Icons.Rounded.Share, null, Modifier.size(18.dp), tint = PsColors.textSecondary)
            }
            IconButton(onClick = onCopy, modifier = Modifier.size(32.dp)) {
                Icon(Icons.Rounded.ContentCopy, null, Modifier.size(18.dp), tint = PsColors.textSecondary)
            }
            if (onTranslate != null) {
                // Shown only when the post has non-blank text and translation is supported on this
                // platform.
                IconButton(onClick = onTranslate, modifier = Modifier.size(32.dp)) {
                    Icon(
                        Icons.Rounded.Translate,
                        stringResource(Res.string.translate_action),
                        Modifier.size(18.dp),
                        tint = PsColors.textSecondary,
                    )
                }
            }
            if (onDelete != null) {
                IconButton(onClick = onDelete, modifier = Modifier.size(32.dp)) {
                    Icon(
                        Icons.Rounded.Delete,
                        stringResource(Res.string.post_delete),
                        Modifier.size(18.dp),
                        tint = PsColors.textSecondary,
                    )
                }
                // Adds a small trailing gap, only after the delete button.
                Spacer(Modifier.width(2.dp))
            }
        }
    }
}
