/*
 * Renders one timeline post as a Compose column with three parts: a header showing the relative
 * time and, for the viewer's own posts, a delete menu; a body with text or a donate block, a link
 * preview, and whichever image, video poster or album cover the post carries; and a bar for likes,
 * dislikes and sharing. Media bytes that are not inline are fetched through AppState loaders in
 * LaunchedEffects keyed on the media id. Tapping any media passes a ChatMedia list, the id to
 * start at and an optional Album to onOpenMedia. Like and dislike figures come from AppState flows
 * collected as state, so they recompose when the flows emit, while deletion and sharing go to
 * onDelete and sharePost.
 */
package org.quaveto.evritro.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material.icons.rounded.MoreVert
import androidx.compose.material.icons.rounded.PhotoLibrary
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material.icons.rounded.Share
import androidx.compose.material.icons.rounded.ThumbDown
import androidx.compose.material.icons.rounded.ThumbUp
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import kotlinx.coroutines.launch

import org.jetbrains.compose.resources.stringResource
import org.jetbrains.compose.ui.tooling.preview.Preview
import org.quaveto.evritro.core.Album
import org.quaveto.evritro.core.ChatMsg
import org.quaveto.evritro.core.firstUrl
import org.quaveto.evritro.core.shareImageSupported
import org.quaveto.evritro.core.shareTextSupported
import org.quaveto.evritro.core.shareVideoSupported
import org.quaveto.evritro.ui.amber
import org.quaveto.evritro.ui.preview.PsPreview
import org.quaveto.evritro.ui.preview.previewState
import org.quaveto.evritro.ui.theme.PsColors
import org.quaveto.evritro.vm.AppState

import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.menu_delete
import evritro.shared.generated.resources.shared_via_evritro

/**
 * The mine flag changes three things: whether the header menu appears, where the like count comes
 * from, and whether the vote icons respond to taps. When shareable is false, the share icon is
 * hidden even if the post could be shared. onOpenMedia gets a null album for a single image or
 * video and the Album itself for album posts.
 */
@Composable
fun TimelinePostRow(
    state: AppState,
    post: ChatMsg,
    mine: Boolean,
    onDelete: () -> Unit,
    onOpenMedia: (List<ChatMedia>, String, Album?) -> Unit,
    shareable: Boolean = true
) {
    Column(Modifier.fillMaxWidth().padding(vertical = 8.dp)) {
        Row(
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The time label takes all the leftover width, which pushes the owner's menu button to
            // the end of the header row.
            Text(
                timeAgo(post.ts),
                Modifier.weight(1f),
                color = PsColors.textSecondary,
                fontSize = 12.sp
            )
            if (mine) {
                // The menu state is keyed on publicUuid, so a row that is reused for a different
                // post starts with its menu closed.
                var menuExpanded by remember(post.publicUuid) { mutableStateOf(false) }
                Box {
                    IconButton(
                        onClick = { menuExpanded = true },
                        modifier = Modifier.size(28.dp)
                    ) {
                        postMenuButtonIcon()
                    }
                    DropdownMenu(
                        expanded = menuExpanded,
                        onDismissRequest = { menuExpanded = false },
                        shape = RoundedCornerShape(16.dp),
                        containerColor = amber
                    ) {
                        // The menu is closed before onDelete runs, so it does not stay open if the
                        // row is still shown afterwards.
                        DropdownMenuItem(
                            text = { postDeleteLabel() },
                            onClick = { menuExpanded = false; onDelete() },
                            leadingIcon = {
                                postDeleteIcon()
                            }
                        )
                    }
                }
            }
        }
        // Text that is only a URL is skipped; the link-preview card below
        // shows it instead.
        val bodyText = post.text?.takeIf { it.isNotBlank() && !textIsJustUrl(it) }
        if (bodyText != null) {
            // A body recognised by isDonatePost gets the donate layout in place of a plain Text.
            if (isDonatePost(bodyText)) {
                DonatePostContent(bodyText)
            } else {
                Text(bodyText, color = PsColors.textBody)
            }
        }

        // If text contains a link, show a preview card below the text.
        val previewableUrl = firstUrl(post.text)
        // The URL is taken from post.text, not bodyText. A post whose whole text is a link
        // therefore hides the text above but still gets the preview card.
        if (previewableUrl != null) {
            Spacer(Modifier.height(6.dp))
            LinkPreviewCard(previewableUrl, Modifier.fillMaxWidth())
        }

        post.image?.let { img ->
            // Use the inline bytes if present, otherwise load the post image.
            var photoBytes by remember(img.id) {
                // An empty inline byte array counts as absent, so the effect below tries a load
                // instead of drawing nothing.
                mutableStateOf(img.bytes.takeIf { it.isNotEmpty() })
            }
            // The effect re-runs only when img.id changes. If the loader returns null, photoBytes
            // stays null and the image block, including its tap target, is not drawn.
            LaunchedEffect(img.id) {
                if (photoBytes == null) photoBytes = state.loadPostImage(img.id)
            }
            photoBytes?.let { bs ->
                Spacer(Modifier.height(6.dp))
                // The copy carries whichever bytes were found, so the viewer gets a filled image
                // even when the inline bytes were empty.
                val loaded = img.copy(bytes = bs)
                BytesImage(
                    bs,
                    Modifier
                        .fillMaxWidth()
                        .heightIn(max = 220.dp)
                        .clip(RoundedCornerShape(12.dp))
                        .clickable {
                            // Open in the media viewer.
                            onOpenMedia(
                                listOf(
                                    ChatMedia(
                                        loaded.id,
                                        loaded
                                    )
                                ),
                                loaded.id,
                                null
                            )
                        },
                    ContentScale.Crop
                )
            }
        }
        post.video?.let { video ->
            // Poster from the first inline frame; tap opens the media viewer.
            val firstFrame = video.thumbFrames.firstOrNull()
            // A video with no thumbnail frames renders nothing here, with no spacer and no way to
            // open it.
            if (firstFrame != null) {
                Spacer(Modifier.height(6.dp))
                Box(
                    Modifier
                        .fillMaxWidth()
                        .heightIn(max = 220.dp)
                        .clip(RoundedCornerShape(12.dp))
                        .clickable {
                            // The viewer opens on a one-item list that starts at this video's id.
                            onOpenMedia(
                                listOf(
                                    ChatMedia(
                                        video.id,
                                        video = video
                                    )
                                ),
                                video.id,
                                null
                            )
                        },
                    contentAlignment = Alignment.Center
                ) {
                    BytesImage(
                        firstFrame,
                        Modifier.fillMaxSize(),
                        ContentScale.Crop
                    )
                    // Play glyph centred on the poster so users know it's a
                    // video, not a still image.
                    Icon(
                        Icons.Rounded.PlayArrow,
                        contentDescription = null,
                        Modifier.size(40.dp),
                        Color.White
                    )
                }
            }
        }
        post.album?.let { album ->
            Spacer(Modifier.height(6.dp))
            /* Album preview: cover, name and item count; tap opens the
             album in the media viewer. */
            Box(
                Modifier
                    .fillMaxWidth()
                    .heightIn(max = 220.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(PsColors.surfaceDark)
                    .clickable {
                        // Start at the album's first item.
                        val mediaList = album.toChatMedia()
                        // This guard stops an empty album from reaching first(), which would throw
                        // on an empty list, so tapping such an album does nothing.
                        if (mediaList.isNotEmpty()) {
                            onOpenMedia(mediaList, mediaList.first().id, album)
                        }
                    },
                contentAlignment = Alignment.Center
            ) {
                // Cover: the first photo, loaded locally for own posts or from
                // the peer otherwise. Video-only albums fall back to the first
                // video's thumbnail frame.
                val cover = album.photos.firstOrNull()
                // Keyed on the cover's id, so a different first photo resets the bytes to its
                // inline value.
                var coverBytes by remember(cover?.id) {
                    mutableStateOf(cover?.bytes?.takeIf { it.isNotEmpty() })
                }
                LaunchedEffect(cover?.id) {
                    // A load happens only when the album has a photo and that photo had no inline
                    // bytes.
                    if (coverBytes == null && cover != null) {
                        // On the viewer's own posts, the cover is read by photo id through
                        // loadPostImage. On other posts it is requested with the sender's hash,
                        // the album id as postId and the photo id.
                        coverBytes = if (mine) {
                            state.loadPostImage(cover.id)
                        } else {
                            state.loadAlbumPhoto(
                                fromHash = post.from,
                                postId = album.id,
                                photoId = cover.id
                            )
                        }
                    }
                }
                // The cover falls back in order to the loaded photo, then the first video's first
                // frame, then null. An album with both photos and videos shows the video frame
                // while the photo is still loading.
                val coverImageView =
                    coverBytes ?: album.videos.firstOrNull()?.thumbFrames?.firstOrNull()
                BytesImage(
                    coverImageView,
                    Modifier.fillMaxWidth(),
                    ContentScale.FillWidth
                )
                // The caption strip is aligned to the bottom of the Box, so it lies over the lower
                // edge of the cover.
                Row(
                    Modifier
                        .align(Alignment.BottomStart)
                        .fillMaxWidth()
                        .background(Color.Black.copy(alpha = 0.55f))
                        .padding(horizontal = 10.dp, vertical = 6.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(
                        Icons.Rounded.PhotoLibrary,
                        contentDescription = null,
                        Modifier.size(16.dp),
                        Color.White
                    )
                    Spacer(Modifier.width(6.dp))
                    Text(
                        album.name,
                        color = Color.White,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Bold
                    )
                    Spacer(Modifier.weight(1f))
                    // The count shown is photos plus videos: for example, 3 photos and 2 videos
                    // show "5".
                    Text(
                        (album.photos.size + album.videos.size).toString(),
                        color = PsColors.textMuted,
                        fontSize = 12.sp
                    )
                }
            }
        }
        Spacer(Modifier.height(4.dp))
        Row(
            verticalAlignment = Alignment.CenterVertically
        ) {
            /* Observe the like state so the indicators update reactively. */
            val likedPosts by state.likedPosts.collectAsState()
            val dislikedPosts by state.dislikedPosts.collectAsState()
            val likeCountMap by state.postLikeCounts.collectAsState()
            val dislikeCountMap by state.postDislikeCounts.collectAsState()

            /* For own posts: count likers from state.postLikers.
             For received posts: use the like count map. */
            val myLikers by state.postLikers.collectAsState()
            // On own posts, the count is the number of postLikers entries carrying this post's id;
            // for example, three such entries show 3. On received posts, the count comes from
            // postLikeCounts, with 0 when the post has no entry.
            val likeCount = if (mine) {
                myLikers.count { it.postId == post.publicUuid }
            } else {
                likeCountMap[post.publicUuid] ?: 0
            }
            // Dislikes always come from the count map, whether the post is the viewer's or not.
            val dislikeCount = dislikeCountMap[post.publicUuid] ?: 0

            val liked = post.publicUuid in likedPosts
            // Voting is disabled on the viewer's own posts. The icon still shows, but tapping it
            // does not call toggleLike.
            Icon(
                Icons.Rounded.ThumbUp,
                contentDescription = null,
                Modifier
                    .size(16.dp)
                    .clickable(enabled = !mine) { state.toggleLike(post) },
                tint = if (liked) amber else Color.Gray
            )
            // At zero, the number and its spacer are left out and only the icon remains.
            if (likeCount > 0) {
                Spacer(Modifier.width(4.dp))
                Text(
                    likeCount.toString(),
                    color = if (liked) amber else PsColors.textSecondary,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold
                )
            }
            Spacer(Modifier.width(12.dp))
            // Dislike works the same way as like: amber when this post is in dislikedPosts, and
            // inert on the viewer's own posts.
            val disliked = post.publicUuid in dislikedPosts
            Icon(
                Icons.Rounded.ThumbDown,
                contentDescription = null,
                Modifier
                    .size(16.dp)
                    .clickable(enabled = !mine) { state.toggleDislike(post) },
                tint = if (disliked) amber else Color.Gray
            )
            // As with likes, a zero dislike count shows the icon alone.
            if (dislikeCount > 0) {
                Spacer(Modifier.width(4.dp))
                Text(
                    dislikeCount.toString(),
                    color = if (disliked) amber else PsColors.textSecondary,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold
                )
            }
            // run keeps the share-only values local to this block.
            run {
                val postText = post.text?.takeIf { it.isNotBlank() }
                // Albums do not count as content here. An album post with no text, image or video
                // gets no share icon.
                val hasContent = postText != null ||
                        post.image != null ||
                        post.video != null
                // Text sharing alone is enough to allow sharing, so a platform that can share text
                // shows the icon for any post with content.
                val canShare = (post.image != null && shareImageSupported()) ||
                        (post.video != null && shareVideoSupported()) ||
                        shareTextSupported()
                if (shareable && hasContent && canShare) {
                    // The brand string is read during composition because stringResource is
                    // composable and cannot be called inside the click lambda.
                    val shareBrand = stringResource(Res.string.shared_via_evritro)
                    // The scope is tied to this row's composition, so a share still running is
                    // cancelled if the row leaves the screen.
                    val scope = rememberCoroutineScope()
                    // The weighted spacer pushes the share icon to the end of the action row.
                    Spacer(Modifier.weight(1f))
                    Icon(
                        Icons.Rounded.Share,
                        contentDescription = null,
                        Modifier.size(16.dp).clickable {
                            // Append the app brand line below any caption.
                            val sharedText = postText?.let {
                                "$it\n\n$shareBrand"
                            } ?: shareBrand
                            // sharePost runs in the coroutine scope, not in the click handler
                            // itself. For example, the caption "Ahoj" is shared as "Ahoj", a blank
                            // line, then the brand line, while a post with no text shares the
                            // brand line alone.
                            scope.launch {
                                sharePost(post, state, sharedText)
                            }
                        },
                        tint = Color.Gray
                    )
                }
            }
        }
        // A gap and a divider separate this row from the next post.
        Spacer(Modifier.height(8.dp))
        HorizontalDivider(
            color = PsColors.surfaceDark
        )
    }
}

/**
 * A design-time preview wrapped in PsPreview.
 */
@Preview
@Composable
private fun TimelinePostRowPreview() =
    PsPreview {
        timelinePostRowPreviewContent()
    }

/** The owner's post menu button: three dots. */
@Composable
private fun postMenuButtonIcon() = Icon(Icons.Rounded.MoreVert, null, Modifier.size(18.dp), PsColors.textSecondary)

/** The delete entry of the post menu (on the amber menu, in black). */
@Composable
private fun postDeleteLabel() = Text(stringResource(Res.string.menu_delete), color = Color.Black)

/**
 * The delete icon is tinted black to match the label on the amber menu.
 */
@Composable
private fun postDeleteIcon() = Icon(Icons.Rounded.Delete, null, tint = Color.Black)

/**
 * The preview shows the viewer's own text-only post with ts 0, so the delete menu appears, the
 * vote icons are inert and no media blocks are drawn.
 */
@Composable
private fun timelinePostRowPreviewContent() = TimelinePostRow(
    previewState(), ChatMsg(publicUuid = "preview", from = "preview", text = "Ahoj", ts = 0L),
    mine = true, onDelete = {}, onOpenMedia = { _, _, _ -> },
)
