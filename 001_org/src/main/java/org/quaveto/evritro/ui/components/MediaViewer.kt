/*
 * Shows a chat's photos and videos full-screen in a black vertical pager. Missing or preview-sized
 * bytes are fetched through optional suspend loaders, and close, counter, like, save and
 * position-dot controls are drawn on top. Each page keeps its own fetch, zoom and tap state in
 * remembered locals. What must cross page boundaries goes through shared state: fetched bytes
 * keyed by media id, zoomed flags keyed by page index, and one controls-visible flag reported by
 * the video player. The pager's drag handler reads the zoom map to choose between paging and
 * panning, and the close and save buttons read the byte maps to see what the current page holds.
 */
package org.quaveto.evritro.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.calculatePan
import androidx.compose.foundation.gestures.calculateZoom
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.VerticalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.Download
import androidx.compose.material.icons.rounded.ThumbUp
import androidx.compose.material3.IconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.positionChange
import androidx.compose.ui.input.pointer.positionChanged
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.backhandler.BackHandler
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.jetbrains.compose.resources.stringResource
import org.jetbrains.compose.ui.tooling.preview.Preview
import org.quaveto.evritro.isDebugBuild
import org.quaveto.evritro.core.DemoLimit
import org.quaveto.evritro.core.DemoMode
import org.quaveto.evritro.core.ScreenCaptureGuard
import org.quaveto.evritro.core.SuperPromoStatus
import org.quaveto.evritro.core.saveToGallery
import org.quaveto.evritro.ui.AppToast
import org.quaveto.evritro.ui.BlockTabSwipe
import org.quaveto.evritro.ui.GifImage
import org.quaveto.evritro.ui.isAnimatedGif
import org.quaveto.evritro.ui.touchDragScroll
import org.quaveto.evritro.ui.amber
import org.quaveto.evritro.ui.VideoPlayer
import org.quaveto.evritro.ui.preview.PsPreview
import org.quaveto.evritro.ui.theme.PsColors
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.demo_restricted
import evritro.shared.generated.resources.media_owner_offline
import evritro.shared.generated.resources.post_video_owner_offline

/**
 * Fixed wait between failed fetch attempts for both photos and videos; it does not grow between
 * attempts.
 */
private const val PHOTO_RETRY_MS = 3000L
/**
 * Caps the fetch attempts that fail while the owner still counts as online. With 5 attempts and a
 * 3000 ms wait after each failure, a page gives up after at most 5 loader calls and about 15 s of
 * waiting.
 */
private const val MAX_RETRY_BACKOFF = 5

/**
 * Full-screen vertical pager over a chat's media.
 * Photos support pinch-zoom, double-tap to reset the zoom and tap-to-close; videos play
 * via [VideoPlayer] on the current page.
 */
@Composable
fun MediaViewer(
    media: List<ChatMedia>,
    startId: String,
    onClose: () -> Unit,
    loadVideoBytes: (suspend (String) -> ByteArray?)? = null,
    loadPhotoBytes: (suspend (String) -> ByteArray?)? = null,
    ownerOnline: (() -> Boolean)? = null,
    likedOf: ((String) -> Boolean)? = null,
    onToggleLike: ((String) -> Unit)? = null,
    startMuted: Boolean = true,
) {
    // Always enabled, so a system back press while the viewer is shown goes to onClose.
    BackHandler(true) { onClose() }
    var videoControlsShown by remember { mutableStateOf(false) }
    BlockTabSwipe()
    // Keyed on Unit, so this runs once when the viewer enters composition. DemoMode.active is read
    // only at that moment, and the empty onDispose leaves the assigned value as it is.
    DisposableEffect(Unit) {
        ScreenCaptureGuard.allowed.value = !DemoMode.active.value
        onDispose { }
    }
    // indexOfFirst returns -1 when no item has startId, and the coercion turns that into page 0.
    // An empty list also yields 0.
    val startIndex = media.indexOfFirst { it.id == startId }.coerceAtLeast(0)
    // pageCount is a lambda, so the pager reads the current media.size whenever it needs the
    // count.
    val pager = rememberPagerState(initialPage = startIndex, pageCount = { media.size })
    // Bytes fetched during this viewer's lifetime, keyed by video id. Page-local state is not
    // visible outside its page, so the close button and save button read this map instead.
    val loadedVideos = remember { mutableStateMapOf<String, ByteArray>() }
    // Same role as loadedVideos for photos; the save button prefers these bytes over the ones the
    // item was created with.
    val loadedPhotos = remember { mutableStateMapOf<String, ByteArray>() }
    // Keyed by page index, not media id, because touchDragScroll only knows pager.currentPage.
    val zoomedPages = remember { mutableStateMapOf<Int, Boolean>() }

    // Children are drawn in order, so every control declared after the pager sits on top of the
    // media.
    Box(Modifier.fillMaxSize().background(Color.Black)) {
        VerticalPager(
            state = pager,
            modifier = Modifier
                .fillMaxSize()
                .touchDragScroll(pager) {
                    // dragging switches pages only while the current photo isn't zoomed
                    zoomedPages[pager.currentPage] != true
                }
        ) { page ->
            val item = media[page]
            if (item.photo != null) {
                // opening a photo fetches the bytes if they weren't downloaded yet; empty = not fetched
                var photoBytes by remember(item.photo.id) { mutableStateOf(item.photo.bytes) }
                // set once the fetch completes, separating "still loading" from "owner went offline";
                // already resolved when there's no fetch hook
                var resolved by remember(item.photo.id) { mutableStateOf(loadPhotoBytes == null) }
                // Becomes true only when a fetch fails and ownerOnline reports false or throws. It
                // stops the retry loop and replaces the spinner with the offline text.
                var ownerGone by remember(item.photo.id) { mutableStateOf(false) }
                // a small preview-scale photo still waiting for the full fetch — shown blurred
                val isThumbOnly = !resolved && photoBytes.size <= 8192
                // The effect captures isThumbOnly and photoBytes as they were at launch. Later
                // recompositions don't restart it unless the photo id or the loader changes.
                LaunchedEffect(item.photo.id, loadPhotoBytes) {
                    if (loadPhotoBytes == null) return@LaunchedEffect
                    if (photoBytes.isEmpty() || isThumbOnly) {
                        var n = 0
                        var loaded = false
                        // retry while the owner is online; stop early once they're offline
                        while (!loaded && !ownerGone && n < MAX_RETRY_BACKOFF) {
                            val b = loadPhotoBytes(item.photo.id)
                            if (b != null && b.isNotEmpty()) { photoBytes = b
                                // Also mirrored into the shared map so the save button saves the
                                // fetched bytes, not the thumbnail.
                                loadedPhotos[item.photo.id] = b
                                loaded = true
                            } else {
                                // A missing ownerOnline hook counts as online; a hook that throws
                                // counts as offline.
                                val online = ownerOnline == null || runCatching { ownerOnline() }.getOrDefault(false)
                                if (!online) ownerGone = true else {
                                    n++
                                    delay(PHOTO_RETRY_MS)
                                }
                            }
                        }
                    }
                    // Runs whether or not the fetch succeeded, which ends the thumb-only blur. An
                    // empty photo keeps its spinner until bytes arrive or ownerGone is set.
                    resolved = true
                }
                // Zoom and pan are keyed by page index, so each page starts at scale 1 and zero
                // offset.
                var scale by remember(page) { mutableStateOf(1f) }
                var offset by remember(page) { mutableStateOf(Offset.Zero) }
                // publish this page's zoom state so the touch-drag follower pans the image instead
                // of scrolling pages while zoomed
                LaunchedEffect(scale) { zoomedPages[page] = scale > 1.05f }
                val gestureScope = rememberCoroutineScope()
                // Delayed close scheduled by a single tap. A later tap or pinch cancels it, which
                // is how a double tap avoids closing the viewer.
                var pendingClose by remember(page) { mutableStateOf<Job?>(null) }
                // -1 means no tap is waiting to pair with a second one.
                var lastTapTime by remember(page) { mutableStateOf(-1L) }
                var lastTapPos by remember(page) { mutableStateOf(Offset.Zero) }
                Box(
                    Modifier.fillMaxSize().pointerInput(page) {
                        val doubleTapMs = viewConfiguration.doubleTapTimeoutMillis
                        val touchSlop = viewConfiguration.touchSlop
                        // One pass of this block covers one gesture, from the first finger down
                        // until every finger is lifted. The close-or-reset decision is made only
                        // after that.
                        awaitEachGesture {
                            // requireUnconsumed = false lets the gesture start even when another
                            // handler has already consumed the down event.
                            val first = awaitFirstDown(requireUnconsumed = false)
                            val downTime = first.uptimeMillis
                            val down = first.position
                            var last = down
                            var maxPtrs = 1
                            var pinched = false
                            while (true) {
                                val event = awaitPointerEvent()
                                val pressed = event.changes.filter { it.pressed }
                                maxPtrs = maxOf(maxPtrs, pressed.size)
                                // Two or more fingers count as a pinch for the rest of the
                                // gesture. The pinch drops any pending close and tap history so
                                // the gesture can't later be read as a tap.
                                if (pressed.size >= 2) {
                                    pinched = true
                                    pendingClose?.cancel(); lastTapTime = -1L; lastTapPos = Offset.Zero
                                    event.changes.forEach { if (it.positionChanged()) it.consume() }
                                    val zoom = event.calculateZoom()
                                    // The scale is clamped to 1–5. For example, scale 4 times zoom
                                    // 1.5 gives 6, which is clamped to 5, and a pinch out can't go
                                    // below the unzoomed size.
                                    scale = (scale * zoom).coerceIn(1f, 5f)
                                    // Once back at about 1x, the offset snaps to zero so an
                                    // unzoomed photo is always centred.
                                    if (scale > 1.01f) {
                                        val pan = event.calculatePan()
                                        offset += pan
                                    } else {
                                        offset = Offset.Zero
                                    }
                                } else if (pressed.size == 1) {
                                    val change = pressed[0]
                                    // last is updated only in this single-finger branch, so the
                                    // movement check below measures where the last single finger
                                    // ended up.
                                    last = change.position
                                    // one-finger drag pans the image while zoomed
                                    if (scale > 1.01f && change.positionChanged()) {
                                        offset += change.positionChange()
                                        // Consuming the move marks it as handled so the image pans
                                        // while zoomed.
                                        change.consume()
                                    }
                                } else break
                            }

                            // A release farther than touchSlop from the first down counts as a
                            // drag, not a tap.
                            val moved = (last - down).getDistance() > touchSlop
                            if (!pinched && !moved) {
                                pendingClose?.cancel()
                                // Both taps are compared by their down times. For example, with a
                                // 300 ms timeout, downs at 1000 and 1200 ms that land within 100
                                // px of each other are a double tap.
                                if (lastTapTime >= 0 && downTime - lastTapTime < doubleTapMs && (lastTapPos - down).getDistance() < 100f) {
                                    // double tap resets the zoom
                                    scale = 1f; offset = Offset.Zero; lastTapTime = -1L; lastTapPos = Offset.Zero
                                } else {
                                    lastTapTime = downTime
                                    lastTapPos = down
                                    // A tap on a zoomed photo only records the tap for double-tap
                                    // pairing and never closes the viewer.
                                    if (scale <= 1.01f && maxPtrs == 1) {
                                        // a single tap closes the viewer unless a second tap follows
                                        pendingClose = gestureScope.launch {
                                            // The close waits one double-tap timeout after the
                                            // release. A second tap ending within that window
                                            // cancels it at the pendingClose cancel above.
                                            delay(doubleTapMs)
                                            onClose()
                                        }
                                    }
                                }
                            }
                        }
                    },
                    contentAlignment = Alignment.Center
                ) {
                    // thumb-only photos are blurred until the full-scale bytes arrive
                    val imgMod = Modifier
                        .fillMaxSize()
                        .graphicsLayer {
                            // The values are read inside the layer block, so zooming and panning
                            // update the drawing layer.
                            scaleX = scale
                            scaleY = scale
                            translationX = offset.x
                            translationY = offset.y
                        }
                        .let { if (isThumbOnly) it.blur(6.dp) else it }
                    // an animated GIF must animate instead of freezing on its first frame
                    val isGif = photoBytes.isNotEmpty() && isAnimatedGif(photoBytes)
                    if (isGif) {
                        GifImage(photoBytes, imgMod, ContentScale.Fit)
                    } else {
                        BytesImage(bytes = photoBytes, modifier = imgMod, contentScale = ContentScale.Fit)
                    }
                    // The offline text takes priority over the spinner, since a photo whose owner
                    // went offline may still be empty.
                    if (ownerGone) {
                        Text(stringResource(Res.string.media_owner_offline), Modifier.padding(horizontal = 24.dp), color = PsColors.textSecondary, textAlign = TextAlign.Center)
                    } else if (isThumbOnly || photoBytes.isEmpty()) {
                        // spinner while the full photo is still on its way
                        EmptyListIcon(loading = true)
                    }
                }
            } else if (item.video != null) {
                // A video has no resolved flag, so any non-empty bytes count as the full video.
                var bytes by remember(item.video.id) { mutableStateOf(item.video.bytes) }
                var ownerGone by remember(item.video.id) { mutableStateOf(false) }
                // The fetch starts for every page the pager composes, not only the current one.
                LaunchedEffect(item.video.id, loadVideoBytes) {
                    if (loadVideoBytes == null) return@LaunchedEffect
                    if (bytes.isEmpty()) {
                        var n = 0
                        // retry at the same cadence as photos while the owner is online
                        while (bytes.isEmpty() && !ownerGone && n < MAX_RETRY_BACKOFF) {
                            val b = loadVideoBytes(item.video.id)
                            if (b != null && b.isNotEmpty()) { bytes = b
                                loadedVideos[item.video.id] = b
                            } else {
                                val online = ownerOnline == null || runCatching { ownerOnline() }.getOrDefault(false)
                                if (!online) ownerGone = true else {
                                    n++
                                    delay(PHOTO_RETRY_MS)
                                }
                            }
                        }
                    }
                }
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    // Only the current page creates a VideoPlayer, so neighbouring pages the pager
                    // keeps composed show a still frame instead.
                    if (bytes.isNotEmpty() && pager.currentPage == page) {
                        VideoPlayer(
                            bytes, Modifier.fillMaxSize(), showControls = true, startMuted = startMuted,
                            onControlsVisible = { videoControlsShown = it },
                        )
                    } else {
                        // the first thumbnail frame stands in for the video until it's downloaded
                        BytesImage(
                            item.video.thumbFrames.firstOrNull(), Modifier.fillMaxSize(), ContentScale.Fit,
                        )
                        // Same order as for photos: the offline text first, otherwise a spinner
                        // while the bytes are still empty.
                        if (ownerGone) {
                            Text(stringResource(Res.string.post_video_owner_offline), Modifier.padding(horizontal = 24.dp), color = PsColors.textSecondary, textAlign = TextAlign.Center)
                        } else if (bytes.isEmpty()) {
                            EmptyListIcon(loading = true)
                        }
                    }
                }
            }
        }

        // hide the close button while a video plays with its controls hidden;
        // photos always show it (videoControlsShown is only reported by the video player).
        val currentIsVideo = media.getOrNull(pager.currentPage)?.video?.let { (loadedVideos[it.id] ?: it.bytes).isNotEmpty() } == true
        // Hidden only when the current page is a video with bytes and its controls are hidden.
        // Photos, and videos still loading, always show the close button.
        if (!(currentIsVideo && !videoControlsShown)) {
            IconButton(onClick = onClose, modifier = Modifier.padding(8.dp)) {
                Icon(Icons.Rounded.Close, null, tint = Color.White)
            }
        }
        if (media.size > 1) {
            // 1-based position, for example 3/7 on the third of seven items.
            Text(
                "${pager.currentPage + 1}/${media.size}",
                Modifier.align(Alignment.BottomCenter).padding(bottom = 18.dp)
                    .clip(RoundedCornerShape(12.dp)).background(PsColors.scrim)
                    .padding(horizontal = 12.dp, vertical = 5.dp),
                color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.Bold,
            )
        }
        // floating like button over the current page in the bottom-right corner,
        // shown only when the host wires likes
        if (likedOf != null && onToggleLike != null) {
            // getOrNull returns null for an empty list, so no like button is drawn then.
            media.getOrNull(pager.currentPage)?.let { cur ->
                val liked = likedOf(cur.id)
                Box(
                    modifier = Modifier.align(Alignment.BottomEnd).padding(end = 16.dp, bottom = 16.dp)
                        .size(48.dp).clip(CircleShape).background(PsColors.scrim).clickable { onToggleLike(cur.id) },
                    contentAlignment = Alignment.Center,
                ) { Icon(Icons.Rounded.ThumbUp, null, Modifier.size(24.dp), tint = if (liked) amber else Color.White) }
            }
        }
        // save the current photo/video — shown while the super-promo is active (always in debug builds)
        val tipSaves by SuperPromoStatus.active.collectAsState()
        // The == true comparison makes the button show only for an explicit true from the
        // collected value, unless this is a debug build.
        if (isDebugBuild() || tipSaves == true) {
            val saveScope = rememberCoroutineScope()
            // Disables the button and shows a small spinner while a save is running, so a second
            // click can't start another save.
            var saving by remember { mutableStateOf(false) }
            var savedTick by remember { mutableStateOf(0) } // > 0 tints the download icon
            // The current item is captured when composing, and the click handler uses that
            // captured value.
            val item = media.getOrNull(pager.currentPage)
            Box(
                modifier = Modifier.align(Alignment.TopEnd).padding(12.dp)
                    .size(44.dp).clip(CircleShape).background(PsColors.scrim)
                    .clickable(enabled = !saving && item != null) {
                        val cur = item ?: return@clickable
                        // prefer lazily-fetched bytes over the ones the item was created with
                        val bytes = (cur.photo?.let { loadedPhotos[it.id] ?: it.bytes }
                            ?: cur.video?.let { loadedVideos[it.id] ?: it.bytes }) ?: return@clickable
                        if (bytes.isEmpty()) return@clickable
                        // demo mode blocks downloads
                        if (DemoMode.blocks(DemoLimit.DOWNLOAD)) {
                            AppToast.show(Res.string.demo_restricted)
                            return@clickable
                        }
                        // Falls back to "image/jpeg" when neither the photo nor the video gives a
                        // MIME type.
                        val mime = cur.photo?.mime ?: (cur.video?.mime ?: "image/jpeg")
                        // Set before launching so the button is disabled immediately.
                        saving = true
                        saveScope.launch {
                            // finally re-enables the button even if saveToGallery throws; savedTick
                            // grows only on success.
                            try {
                                saveToGallery(bytes, mime, null)
                                savedTick++
                            } finally {
                                saving = false
                            }
                        }
                    },
                contentAlignment = Alignment.Center,
            ) {
                if (saving) EmptyListIcon(20.dp, true)
                else Icon(Icons.Rounded.Download, null, Modifier.size(24.dp), tint = if (savedTick > 0) PsColors.online else Color.White)
            }
        }
        // vertical position dots on the right, the current page highlighted; only shown with more than one page
        if (media.size > 1) {
            Column(
                Modifier.align(Alignment.CenterEnd).padding(8.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                // One dot per item, so the column grows with the size of the media list.
                repeat(media.size) { i ->
                    Box(
                        Modifier.size(8.dp).clip(CircleShape)
                            .background(if (i == pager.currentPage) amber else PsColors.dotInactive)
                    )
                }
            }
        }
    }
}

@Preview
@Composable
private fun MediaViewerPreview() {
    PsPreview {
        // With an empty list and an empty start id, the start page is 0 and the pager has no
        // pages. The counter, dots and like button are not drawn, and the save button depends on
        // the build and promo state.
        MediaViewer(emptyList(), "", {})
    }
}
