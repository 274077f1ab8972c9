/*
 * Shows one node's public or private timeline as a paged list under a header with a back button,
 * plus a full-screen media viewer on top. Posts, paging flags, the viewer's content and its two
 * byte loaders are state keyed by node, so a new node starts fresh. On entry the newest posts are
 * loaded, then loadMore pages back by the oldest timestamp, and scrolling to the end asks for
 * more. Each row gets the MutableState holders themselves, so a row can replace the list, open the
 * viewer and set its loaders; readPosts and writePosts wrap the post holder.
 */
package org.quaveto.evritro.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import org.jetbrains.compose.resources.stringResource
import org.jetbrains.compose.ui.tooling.preview.Preview
import org.quaveto.evritro.core.ChatMsg
import org.quaveto.evritro.ui.components.ChatMedia
import org.quaveto.evritro.ui.components.MediaViewer
import org.quaveto.evritro.ui.preview.PsPreview
import org.quaveto.evritro.ui.preview.previewState
import org.quaveto.evritro.vm.AppState
import org.quaveto.evritro.vm.timelinePageOf

import evritro.shared.generated.resources.Res
import org.quaveto.evritro.ui.icons.BackGlyph
import evritro.shared.generated.resources.follow_show_timeline
import evritro.shared.generated.resources.timeline_title

@Composable
fun TimelineHistoryScreen(
    state: AppState,
    node: String,
    onBack: () -> Unit,
    privateTl: Boolean = false,
) {
    // The holder is kept as well as the delegate because rows receive it directly.
    val postsState = remember(node) { mutableStateOf(emptyList<ChatMsg>()) }
    var posts by postsState
    var hasMore by remember(node) { mutableStateOf(true) }
    var loading by remember(node) { mutableStateOf(false) }
    val viewerState = remember(node) { mutableStateOf<Pair<List<ChatMedia>, String>?>(null) }
    var viewer by viewerState
    val albumLoadState = remember(node) { mutableStateOf<(suspend (String) -> ByteArray?)?>(null) }
    var albumLoad by albumLoadState
    val albumPhotoLoadState = remember(node) { mutableStateOf<(suspend (String) -> ByteArray?)?>(null) }
    var albumPhotoLoad by albumPhotoLoadState

    // The saved scroll key holds both visibility and node, so the private and public timelines of
    // one node keep separate positions.
    val listState = rememberSavedListState("timeline.${if (privateTl) "private" else "public"}.$node")

    val me = state.isMe(node)

    // Fetches the page of posts older than the oldest one already shown.
    suspend fun loadMore() {
        // The flag stops a second fetch from starting while one is suspended, since both the
        // startup effect and the scroll collector call this.
        if (loading || !hasMore) return
        loading = true
        // This is the paging cursor: with posts at ts 500 and 300 the next page asks for posts
        // before 300, and an empty list asks from Long.MAX_VALUE, meaning from the newest.
        val before = posts.minOfOrNull { it.ts } ?: Long.MAX_VALUE
        val (ms, more) = if (privateTl) state.privateTimelinePageOf(node, before)
        else state.timelinePageOf(node, before)
        // A page may repeat posts already shown, so posts are deduplicated by publicUuid, keeping
        // the first copy, because LazyColumn does not allow duplicate item keys.
        posts = (posts + ms).distinctBy { it.publicUuid }
        // An empty page ends paging even if the source reports more, which keeps the scroll
        // trigger from fetching forever.
        hasMore = more && ms.isNotEmpty()
        loading = false
    }

    LaunchedEffect(node) {
        // The first load replaces the list, then loadMore fetches what is older than its oldest
        // post.
        posts = if (privateTl) state.privateTimelineOf(node) else state.timelineOf(node)
        loadMore()
    }
    LaunchedEffect(listState) {
        // This fires whenever the last visible index changes; with 20 posts, reaching index 19
        // loads the next page, and with no posts lastIndex is -1, so any visible item triggers a
        // fetch.
        snapshotFlow { listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index }
            .collect { last ->
                if (last != null && last >= posts.lastIndex) {
                    loadMore()
                }
            }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .clip(RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp))
            .background(Color.Black),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(8.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            IconButton(onClick = onBack) { BackGlyph() }
            Spacer(Modifier.width(8.dp))
            Text(
                stringResource(if (privateTl) Res.string.follow_show_timeline else Res.string.timeline_title),
                color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold
            )
        }
        LazyColumn(modifier = Modifier.weight(1f).padding(horizontal = 16.dp), state = listState) {
            // The row builder returns a function that is called with this item scope and the
            // index.
            items(posts.size, key = { posts[it].publicUuid }) { i ->
                TimelineHistoryItemContent(
                    items = posts,
                    state = state,
                    privateTl = privateTl,
                    postsDelegate = postsState,
                    albumLoadDelegate = albumLoadState,
                    isMe = me,
                    node = node,
                    albumPhotoLoadDelegate = albumPhotoLoadState,
                    viewerDelegate = viewerState
                )(this, i)
            }
            // This empty item is shown while a fetch runs or before the first posts arrive, so the
            // list has a visible row for the scroll trigger.
            if (loading || (posts.isEmpty() && hasMore)) item {}
        }
    }
    val v = viewer
    // Closing clears the viewer and both loaders together, so the next open sets up new ones.
    if (v != null) MediaViewer(
        v.first,
        v.second,
        onClose = {
            viewer = null; albumLoad = null; albumPhotoLoad = null
        },
        loadVideoBytes = albumLoad,
        loadPhotoBytes = albumPhotoLoad
    )
}

@Preview
@Composable
private fun TimelineHistoryScreenPreview() {
    PsPreview() {
        TimelineHistoryScreen(
            state = previewState(),
            node = "preview",
            onBack = {},
        )
    }
}

/** The posts the timeline shows now. */
internal fun readPosts(postsD: MutableState<List<ChatMsg>>): List<ChatMsg> = postsD.value

/**
 * The whole list is replaced, so every composable reading the holder recomposes.
 */
internal fun writePosts(postsD: MutableState<List<ChatMsg>>, value: List<ChatMsg>) {
    postsD.value = value
}
