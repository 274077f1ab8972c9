/*
 * Renders the list of likes on my posts and media. It collects likers, posts, profiles, nearby
 * peers and my own profile and albums from AppState, and keeps only likers whose profile is
 * displayable. It then shows either an empty or loading icon, or a lazy list whose rows come from
 * LikesItemContent. The rows share two mutable states with the screen: viewerState, which opens a
 * MediaViewer over the list, and goneAtState, which shows a danger snackbar until a 2.5 s delay
 * clears it. mediaForLike and likeTargetGroup work out whether a liked id is a post or a media
 * item, and which group a liked post belongs to.
 */
package org.quaveto.evritro.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Snackbar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import org.jetbrains.compose.resources.stringResource
import org.jetbrains.compose.ui.tooling.preview.Preview
import org.quaveto.evritro.core.ChatGroups
import org.quaveto.evritro.core.ChatMsg
import org.quaveto.evritro.core.Album
import org.quaveto.evritro.core.Profile
import org.quaveto.evritro.core.isDisplayable
import org.quaveto.evritro.ui.components.ChatMedia
import org.quaveto.evritro.ui.components.EmptyListIcon
import org.quaveto.evritro.ui.components.MediaViewer
import org.quaveto.evritro.ui.components.rememberSpamListed
import org.quaveto.evritro.ui.components.toChatMedia
import org.quaveto.evritro.ui.preview.PsPreview
import org.quaveto.evritro.ui.preview.previewState
import org.quaveto.evritro.ui.theme.PsColors
import org.quaveto.evritro.vm.AppState
import org.quaveto.evritro.vm.PostLikeItem
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.unknown_user

/* Screen with the list of likes on my posts and media. */
@Composable
fun LikesScreen(state: AppState, onOpen: (String) -> Unit) {
    val likers by state.postLikers.collectAsState()
    val publicPostsAll by state.publicPosts.collectAsState()
    // The State object is kept as well as its value, because LikesItemContent is handed the State
    // itself rather than a snapshot.
    val myPrivatePostsState = state.myPrivateTimeline.collectAsState()
    val myPrivatePosts by myPrivatePostsState
    // Public posts come first, then my private ones, so rows can look a liked id up in one
    // combined list.
    val posts = publicPostsAll + myPrivatePosts
    val profiles by state.profiles.collectAsState()
    val nearby by state.nearby.collectAsState()
    // Profile and albums stay as State, so readers such as mediaForLike take .value only when they
    // need it.
    val myProf = state.myProfile.collectAsState()
    val myAlbums = state.myAlbums.collectAsState()
    state.peerActivityAt.collectAsState() // recompose on peer activity changes
    val spamListed = rememberSpamListed(state) // peer ids on the spam list
    // remember has no key, so the boundary is read once when the screen is first composed. Likes
    // that arrived after it keep their unread look while the screen stays open, even if
    // likesSeenAt moves on.
    val seenAt = remember { state.likesSeenAt.value } // last-read boundary
    val seenEvents by state.seenEvents.collectAsState()
    val viewerState = remember { mutableStateOf<Pair<List<ChatMedia>, String>?>(null) }
    var viewer by viewerState
    val goneAtState = remember { mutableStateOf<Long?>(null) }
    var goneAt by goneAtState
    val scope = rememberCoroutineScope()
    val unknownUser = stringResource(Res.string.unknown_user)

    fun nameOf(peer: String): String =
        profiles[peer]?.displayName
            ?: nearby.firstOrNull { it.announce.nodeId == peer }?.announce?.displayName
            ?: unknownUser

    // Warm the profile cache for all likers.
    LaunchedEffect(likers) { state.primeCachedProfiles(likers.map { it.peer }) }

    // The filter reruns only when likers or profiles change, so a liker can appear once its
    // profile reaches the cache.
    val shownLikers = remember(likers, profiles) { likers.filter { profiles[it.peer].isDisplayable } }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // A list that is empty only after filtering also lands here; while ready is false the icon
        // shows its loading state.
        if (shownLikers.isEmpty()) {
            val ready by state.ready.collectAsState()
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                EmptyListIcon(loading = !ready)
            }
        } else {
            // The saved scroll position is stored under this key, so returning to the screen
            // restores where the user was.
            val listState = rememberSavedListState("incoming.likes")
            LazyColumn(
                modifier = Modifier.fillMaxSize().touchDragScroll(listState),
                state = listState
            ) {
                // Each key is postId and peer joined by a bar, for example "p1|abc", so one peer
                // liking two posts gives two distinct keys. LikesItemContent returns a lambda,
                // which is called with the item scope and the index.
                items(shownLikers.size, key = { shownLikers[it].postId + "|" + shownLikers[it].peer }) { i ->
                    LikesItemContent(
                        shownLikers, state, posts, myProf, myAlbums, myPrivatePostsState, scope,
                        viewerState, goneAtState, spamListed, onOpen,
                        profiles, unknownUser, nearby, seenAt, seenEvents,
                    )(this, i)
                }
            }
        }
    }

    // A row sets viewer to a media list and start id; the viewer is drawn over the list until
    // onClose clears it.
    viewer?.let { (media, startId) ->
        MediaViewer(media, startId, onClose = { viewer = null })
    }

    // Short-lived notice, cleared 2.5 s after goneAt is set.
    goneAt?.let { at ->
        LaunchedEffect(at) { delay(2500); goneAt = null }
        // The effect above is keyed on the timestamp, so setting a new goneAt restarts the 2.5 s
        // delay.
        Box(
            Modifier
                .fillMaxSize()
                .padding(bottom = 8.dp),
            contentAlignment = Alignment.BottomCenter
        ) {
            Snackbar(
                modifier = Modifier.padding(12.dp),
                containerColor = PsColors.danger,
                contentColor = Color.White
            ) { }
        }
    }
}

/** Group a liked post is saved under: the private timeline when it is one of my
 *  private posts, otherwise its own (canonical) group. */
internal fun likeTargetGroup(post: ChatMsg, myPrivatePosts: List<ChatMsg>): String =
    if (myPrivatePosts.any { it.publicUuid == post.publicUuid })
        "private_timeline"
    else
        ChatGroups.canon(post.group)

/** Media list + start id for a liked photo, video or album item,
 *  @return null for a liked post or when nothing matches. */
internal fun mediaForLike(
    posts: List<ChatMsg>, myProfState: State<Profile>, myAlbumsState: State<List<Album>>, id: String,
): Pair<List<ChatMedia>, String>? {
    val myProf = myProfState.value
    val myAlbums = myAlbumsState.value
    // Posts are checked first, so an id that matches a post is never treated as media.
    if (posts.any { it.publicUuid == id }) return null // a post, not media
    // A profile photo opens alone, as a one-item list starting at its own id; videos are checked
    // only when no photo matches.
    myProf.photos.firstOrNull { it.id == id }?.let { return listOf(ChatMedia(it.id, photo = it)) to it.id }
    myProf.videos.firstOrNull { it.id == id }?.let { return listOf(ChatMedia(it.id, video = it)) to it.id }
    // The first album holding the id wins, and the viewer gets the whole album starting at the
    // liked item. For example, a liked photo that is third of five opens at the third item.
    val album = myAlbums.firstOrNull { a -> a.photos.any { it.id == id } || a.videos.any { it.id == id } }
    if (album != null) return album.toChatMedia() to id
    return null
}

/**
 * The preview uses previewState and a no-op onOpen.
 */
@Preview
@Composable
private fun LikesScreenPreview() {
    PsPreview {
        LikesScreen(state = previewState()) {}
    }
}
