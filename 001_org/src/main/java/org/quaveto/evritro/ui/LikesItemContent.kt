/*
 * Draws one row of a list of likes on the user's posts. For each entry it shows the liker's
 * avatar, their name, and a one-line preview of the liked post. It also shows how long ago the
 * like happened, a "new" mark when the like has not been seen, and the peer's status dot. Tapping
 * the row starts LikeClickAction, which receives the shared app state and the mutable viewer and
 * goneAt states. Tapping the avatar calls onOpen through LikePeerOpenAction.
 */
package org.quaveto.evritro.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.LocalFireDepartment
import androidx.compose.material.icons.rounded.Person
import androidx.compose.material.icons.rounded.ThumbUp
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import kotlinx.coroutines.CoroutineScope

import org.jetbrains.compose.resources.stringResource
import org.quaveto.evritro.core.ChatMsg
import org.quaveto.evritro.core.avatarBytes
import org.quaveto.evritro.core.ownText
import org.quaveto.evritro.core.Profile
import org.quaveto.evritro.core.Album
import org.quaveto.evritro.p2p.NearbyUser
import org.quaveto.evritro.ui.components.ChatMedia
import org.quaveto.evritro.ui.components.BytesImage
import org.quaveto.evritro.ui.components.PeerStatusDot
import org.quaveto.evritro.ui.components.timeAgo
import org.quaveto.evritro.ui.theme.PsColors
import org.quaveto.evritro.vm.AppState
import org.quaveto.evritro.vm.PostLikeItem

import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.album_label
import evritro.shared.generated.resources.new_badge
import evritro.shared.generated.resources.photo_message
import evritro.shared.generated.resources.video_label

/**
 * Holds the lists, maps and state handles that every row needs, so one instance can render any row
 * by its index. The plain lists and sets are read as they were when the instance was built. The
 * State and MutableState fields are passed on to the click action unchanged.
 */
class LikesItemContent(
    private val items: List<PostLikeItem>,
    private val state: AppState,
    private val posts: List<ChatMsg>,
    private val myProf: State<Profile>,
    private val myAlbums: State<List<Album>>,
    private val myPrivatePosts: State<List<ChatMsg>>,
    private val scope: CoroutineScope,
    private val viewer: MutableState<Pair<List<ChatMedia>, String>?>,
    private val goneAt: MutableState<Long?>,
    private val spamListed: Set<String>,
    private val onOpen: (String) -> Unit,
    private val profiles: Map<String, Profile>,
    private val unknownUser: String,
    private val nearby: List<NearbyUser>,
    private val seenAt: Long,
    private val seenEvents: Set<String>,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        // The index must lie within items, or this lookup throws.
        val entry = items[index]
        // The avatar Box below has its own clickable. A tap on the avatar goes to that inner
        // handler rather than to the row's LikeClickAction.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(
                    onClick = LikeClickAction(
                        state,
                        entry,
                        posts,
                        scope,
                        myProf,
                        myAlbums,
                        viewer,
                        myPrivatePosts,
                        goneAt
                    )
                )
                .padding(horizontal = 16.dp, vertical = 10.dp),
            verticalAlignment =
                Alignment.CenterVertically
        ) {
            Box(
                modifier = Modifier
                    .size(54.dp)
                    .clip(RoundedCornerShape(10.dp))
                    .background(PsColors.tileBg)
                    .border(
                        1.5.dp,
                        if (entry.peer in spamListed) PsColors.danger else PsColors.frame,
                        RoundedCornerShape(10.dp)
                    )
                    .clickable(onClick = LikePeerOpenAction(onOpen, entry)),
                contentAlignment = Alignment.Center
            ) {
                // When the profile map has no entry for this peer, or that profile yields no
                // avatar bytes, the lambda's person icon is shown instead.
                BytesImage(
                    bytes = profiles[entry.peer]?.avatarBytes,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                ) {
                    Icon(Icons.Rounded.Person, contentDescription = null)
                }
            }
            Spacer(Modifier.width(12.dp))
            // weight(1f) gives the name and preview all width left over after the avatar, the time
            // column and the status dot. maxLines keeps each of them to one line.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    nameOf(state, unknownUser, profiles, nearby, entry.peer),
                    color = Color.White,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1
                )
                // Takes the first post whose publicUuid matches the liked postId. The result is
                // null when the post is not in posts.
                val post = posts.find { it.publicUuid == entry.postId }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(
                        Icons.Rounded.ThumbUp, null, Modifier.size(13.dp),
                        tint = amber
                    )
                    Spacer(Modifier.width(4.dp))
                    // Picks the preview text in three steps. If the post is found and ownText
                    // returns a value, that text is shown. If ownText is null, a label is chosen
                    // by kind: a video label if the post has a video, an album label if it has an
                    // album, otherwise the photo label. If the post is not found at all, the photo
                    // label is also used. For example, a found post with a video and no own text
                    // shows the video label.
                    Text(
                        post?.let { it.ownText() } ?: post?.let {
                            when {
                                it.video != null -> stringResource(Res.string.video_label)
                                it.album != null -> stringResource(Res.string.album_label)
                                else -> stringResource(Res.string.photo_message)
                            }
                        } ?: stringResource(Res.string.photo_message),
                        color = PsColors.textSecondary,
                        fontSize = 13.sp,
                        maxLines = 1
                    )
                }
            }
            Spacer(Modifier.width(8.dp))
            Column(horizontalAlignment = Alignment.End) {
                Text(
                    timeAgo(entry.ts), color = PsColors.textSecondary,
                    fontSize = 12.sp
                )
                // Likes newer than the last visit and not yet seen get a "new" badge
                if (entry.ts > seenAt &&
                    ("like:" + entry.postId + "|" + entry.peer) !in seenEvents
                ) {
                    Spacer(Modifier.height(4.dp))
                    Icon(
                        Icons.Rounded.LocalFireDepartment,
                        contentDescription = stringResource(Res.string.new_badge),
                        modifier = Modifier.size(20.dp),
                        tint = PsColors.newBadge
                    )
                }
            }
            PeerStatusDot(state, entry.peer)
        }
        // The start padding of 82dp equals the row's 16dp padding plus the 54dp avatar plus the
        // 12dp spacer. This lines the divider up with the text column.
        HorizontalDivider(
            modifier = Modifier.padding(start = 82.dp),
            color = PsColors.surfaceDark
        )
    }

}
