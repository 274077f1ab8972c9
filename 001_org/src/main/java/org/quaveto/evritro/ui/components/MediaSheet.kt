/*
 * Shows a modal bottom sheet for choosing media to attach. It offers a camera button, a mixed
 * photo/video picker, a video-only picker, a stored-album grid, a file picker, and a grid of
 * recently sent media. Every choice leaves through the caller's callbacks (onPick, onPickVideo,
 * onPickAlbum or onPickFile). Two suspend helpers turn picks into attachments: attachManyAsAlbum
 * bundles a multi-selection into one saved album, and plusPicked grows a draft from a single item
 * into an album. Both flag the album as erotic when a scored photo or checked video trips the NSFW
 * test.
 */
package org.quaveto.evritro.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.AttachFile
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.PhotoCamera
import androidx.compose.material.icons.rounded.PhotoLibrary
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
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
import org.quaveto.evritro.core.PickedFile
import org.quaveto.evritro.core.Photo
import org.quaveto.evritro.core.VideoClip
import org.quaveto.evritro.core.filePickSupported
import org.quaveto.evritro.core.nowMillis
import org.quaveto.evritro.core.NSFW_THRESHOLD
import org.quaveto.evritro.core.nsfwScore
import org.quaveto.evritro.core.nsfwSupported
import org.quaveto.evritro.core.pickFile
import org.quaveto.evritro.core.videoLooksErotic
import org.quaveto.evritro.ui.AppToast
import org.quaveto.evritro.ui.amber
import org.quaveto.evritro.ui.cameraCaptureSupported
import org.quaveto.evritro.ui.captureCameraPhoto
import org.quaveto.evritro.ui.touchDragScroll
import org.quaveto.evritro.ui.preview.PsPreview
import org.quaveto.evritro.ui.theme.PsColors
import org.quaveto.evritro.vm.AppState

import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.add_file
import evritro.shared.generated.resources.add_photo
import evritro.shared.generated.resources.add_video
import evritro.shared.generated.resources.album_auto_erotic
import evritro.shared.generated.resources.album_label
import evritro.shared.generated.resources.media
import evritro.shared.generated.resources.sent
import evritro.shared.generated.resources.take_photo

/**
 * Preview with no-op callbacks; onPickAlbum and onPickFile keep their null defaults, so the album
 * and file buttons render in their muted, disabled state.
 */
@Preview
@Composable
private fun MediaSheetPreview() {
    PsPreview { state -> MediaSheet(state, onPick = {}, onPickVideo = {}, onDismiss = {}) }
}

/**
 * One square tile in the recent-media grid: cropped thumbnail, a centred play icon for videos, a
 * bottom-left "sent" label and a small round close button in the top-right corner that calls
 * onHide instead of onClick.
 */
@Composable
private fun SentMediaTile(
    loadThumb: suspend () -> ByteArray?,
    isVideo: Boolean,
    onClick: () -> Unit,
    onHide: () -> Unit,
) {
    // The thumbnail is loaded once, off the composition.
    var thumb by remember { mutableStateOf<ByteArray?>(null) }
    // Keyed on Unit, so the load runs when the tile enters composition and is cancelled if it
    // leaves; if loadThumb returns null the tile stays on its chipBg background.
    LaunchedEffect(Unit) { if (thumb == null) thumb = loadThumb() }
    Box(
        Modifier.aspectRatio(1f).background(PsColors.chipBg).clickable(onClick = onClick),
    ) {
        // BytesImage gets null until the suspend load has finished, so the image appears only
        // after the first recomposition that follows it.
        BytesImage(thumb, Modifier.fillMaxSize(), ContentScale.Crop)
        if (isVideo) {
            Icon(
                Icons.Rounded.PlayArrow, null,
                Modifier.size(36.dp).align(Alignment.Center), Color.White,
            )
        }
        Text(
            text = stringResource(Res.string.sent), color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.Bold,
            modifier = Modifier.align(Alignment.BottomStart).padding(6.dp),
        )
        // This inner clickable box takes the tap over the tile's own clickable, so pressing the
        // close button hides the item without also picking it.
        Box(
            Modifier.align(Alignment.TopEnd).padding(4.dp).size(22.dp).clip(CircleShape)
                .background(PsColors.scrim).clickable(onClick = onHide),
            contentAlignment = Alignment.Center,
        ) { Icon(Icons.Rounded.Close, null, Modifier.size(14.dp), Color.White) }
    }
}

/**
 * onPickAlbum and onPickFile are optional; when either is null its button is drawn muted and
 * ignores taps, and without onPickAlbum every multi-selection falls back to forwarding a single
 * item.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun MediaSheet(
    state: AppState,
    onPick: (Photo) -> Unit,
    onPickVideo: (VideoClip) -> Unit,
    onDismiss: () -> Unit,
    onPickAlbum: ((Album) -> Unit)? = null,
    videoEnabled: Boolean = true,
    onPickFile: ((PickedFile) -> Unit)? = null,
) {
    // Both flows are collected as state, so a refresh or a hide in AppState recomposes the grids
    // directly.
    val recent by state.recentMedia.collectAsState()
    val albums by state.myAlbums.collectAsState()
    // Whether the grid shows the stored albums (true) or the recent media (false).
    var showAlbums by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    // Runs once each time the sheet is composed, refreshing the recent list first and then the
    // albums, sequentially in the effect's coroutine.
    LaunchedEffect(Unit) {
        state.refreshRecentPhotos()
        state.refreshAlbums()
    }
    ModalBottomSheet(onDismissRequest = onDismiss, containerColor = PsColors.surface) {
        val mediaSheetScroll = rememberScrollState()
        // The same scroll state drives both verticalScroll and touchDragScroll, so touch drags and
        // ordinary scrolling move the column together.
        Column(Modifier.fillMaxWidth().verticalScroll(mediaSheetScroll).touchDragScroll(mediaSheetScroll).padding(bottom = 24.dp)) {
            Text(
                stringResource(Res.string.media), color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold,
                modifier = Modifier.align(Alignment.CenterHorizontally).padding(bottom = 12.dp),
            )
            HorizontalDivider(color = PsColors.tileBg)
            // take photo + add photo/video + album + file, evenly distributed.
            Row(
                Modifier.fillMaxWidth(),
                Arrangement.Start,
                Alignment.Top,
            ) {
                // Live camera capture, enabled only where it is supported.
                val cameraLive = cameraCaptureSupported()
                // With cameraLive false the clickable is disabled, so the muted icon and text
                // below are purely visual; when enabled, the capture runs in the sheet's scope and
                // hands its result to onPick.
                Column(
                    Modifier.weight(1f)
                        .clickable(enabled = cameraLive) { scope.launch { pickAndSendCameraPhoto(onPick) } }
                        .padding(vertical = 18.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Icon(
                        Icons.Rounded.PhotoCamera, null,
                        Modifier.size(30.dp),
                        if (cameraLive) Color.White else PsColors.textMuted,
                    )
                    Text(
                        stringResource(Res.string.take_photo),
                        fontWeight = FontWeight.Bold,
                        color = if (cameraLive) Color.White else PsColors.textMuted,
                    )
                }
                Column(
                    Modifier.weight(1f)
                        .clickable {
                            scope.launch {
                                // Files whose payload is neither Photo nor VideoClip are dropped
                                // by the two mapNotNull calls; a cancelled dialog (empty list)
                                // does nothing.
                                val files = state.pickMedia() // one system dialog
                                if (files.isNotEmpty()) {
                                    val photos = files.mapNotNull { it.payload as? Photo }
                                    val videos = files.mapNotNull { it.payload as? VideoClip }
                                    // Photos are passed before videos, so without an album
                                    // callback a mixed pick forwards only the first photo.
                                    attachManyAsAlbum(state, photos, videos, onPick, onPickVideo, onPickAlbum)
                                }
                            }
                        }
                        .padding(vertical = 18.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Icon(
                        Icons.Rounded.Add, null,
                        Modifier.size(30.dp),
                        Color.White,
                    )
                    Text(stringResource(Res.string.add_photo), fontWeight = FontWeight.Bold, color = Color.White)
                }
                // Greyed out and ignoring taps while video is disabled.
                Column(
                    Modifier.weight(1f)
                        .then(
                            if (videoEnabled) Modifier.clickable {
                                scope.launch {
                                    // Same flow as the mixed picker with no photos; if this
                                    // composable has left, the scope is cancelled and the result
                                    // is discarded.
                                    val clips = state.pickVideos()
                                    if (clips.isNotEmpty()) {
                                        attachManyAsAlbum(state, emptyList(), clips, onPick, onPickVideo, onPickAlbum)
                                    }
                                }
                            }
                            else Modifier
                        )
                        .padding(vertical = 18.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Icon(
                        Icons.Rounded.Add, null,
                        Modifier.size(30.dp),
                        if (videoEnabled) Color.White else PsColors.textMuted,
                    )
                    Text(
                        stringResource(Res.string.add_video),
                        fontWeight = FontWeight.Bold,
                        color = if (videoEnabled) Color.White else PsColors.textMuted,
                    )
                }
                // Toggles the grid of stored albums; disabled until there is at least
                // one album and a way to pick it.
                val albumsAvailable = onPickAlbum != null && albums.isNotEmpty()
                // The toggle only flips showAlbums; the grid below also requires onPickAlbum,
                // which albumsAvailable already guarantees when the button could be tapped.
                Column(
                    Modifier.weight(1f)
                        .clickable(enabled = albumsAvailable) { showAlbums = !showAlbums }
                        .padding(vertical = 18.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Icon(
                        Icons.Rounded.PhotoLibrary, null,
                        Modifier.size(30.dp),
                        when { showAlbums -> amber; albumsAvailable -> Color.White; else -> PsColors.textMuted },
                    )
                    Text(
                        stringResource(Res.string.album_label), fontWeight = FontWeight.Bold,
                        color = if (albumsAvailable) Color.White else PsColors.textMuted,
                    )
                }
                // Opens the system file picker.
                val filesAvailable = onPickFile != null && filePickSupported()
                Column(
                    Modifier.weight(1f)
                        .clickable(enabled = filesAvailable) { scope.launch { pickFile()?.let { onPickFile?.invoke(it) } } }
                        .padding(vertical = 18.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Icon(
                        Icons.Rounded.AttachFile, null,
                        Modifier.size(30.dp),
                        if (filesAvailable) Color.White else PsColors.textMuted,
                    )
                    Text(
                        stringResource(Res.string.add_file),
                        fontWeight = FontWeight.Bold,
                        color = if (filesAvailable) Color.White else PsColors.textMuted,
                    )
                }
            }
            // Album grid instead of the recent media; tapping an album forwards it.
            if (showAlbums && onPickAlbum != null) {
                val albumGrid = rememberLazyGridState()
                // The fixed 320dp height gives the lazy grid bounded constraints inside the
                // scrolling column. Adaptive(110.dp) with 2dp spacing on a 360dp width gives
                // floor(362 / 112) = 3 columns.
                LazyVerticalGrid(
                    GridCells.Adaptive(110.dp), Modifier.fillMaxWidth().height(320.dp).touchDragScroll(albumGrid),
                    state = albumGrid,
                    verticalArrangement = Arrangement.spacedBy(2.dp),
                    horizontalArrangement = Arrangement.spacedBy(2.dp),
                ) {
                    // Keying on album id keeps each tile's remembered video preview attached to
                    // its album when the list reorders.
                    items(albums, key = { it.id }) { album ->
                        // Preview frames: the album's first four photos, or (no photos)
                        // a preview frame of its first video.
                        val frames = album.photos.take(4)
                        // Remembered per video list, so a changed list resets the preview to null
                        // before the effect below recomputes it.
                        var videoPreviewPhoto by remember(album.videos) { mutableStateOf<Photo?>(null) }
                        LaunchedEffect(album.videos) {
                            val video = album.videos.firstOrNull()
                            // Only albums without photos ask for a video preview, e.g. 0 photos
                            // and 2 videos uses the first video; albums with photos leave it null.
                            videoPreviewPhoto = if (frames.isEmpty() && video != null) {
                                state.videoSmartPreviewPhoto(video)
                            } else {
                                null
                            }
                        }
                        val pad = 1.dp
                        BoxWithConstraints(
                            Modifier.aspectRatio(1f).background(PsColors.chipBg).clickable {
                                // Forward the whole album: its photos, or its videos when it has no photos.
                                // Exactly one kind is forwarded, never both. If the album has
                                // photos its videos are dropped, otherwise its videos are
                                // sent. Their bytes are read from the store first (myAlbums holds none).
                                val photos = if (frames.isNotEmpty()) album.photos else emptyList()
                                // Example: 3 photos and 1 video forward the 3 photos with no
                                // videos; 0 photos and 2 videos forward both videos.
                                val videos = if (photos.isEmpty()) album.videos else emptyList()
                                // The trimmed copy is what gets hydrated and passed on, so the
                                // store's album itself is not altered by this tap.
                                launchHydrateAndPickAlbum(scope, state, album.copy(photos = photos, videos = videos), onPickAlbum)
                            },
                        ) {
                            // A video-only album shows its preview frame, or just the chipBg
                            // background until or unless one loads; an album with neither shows
                            // nothing.
                            if (frames.isEmpty()) {
                                BytesImage(
                                    videoPreviewPhoto?.bytes,
                                    Modifier.fillMaxSize(),
                                    ContentScale.Crop,
                                )
                            } else {
                                // 2×2 mosaic of up to four frames.
                                val cellW = (maxWidth - pad) / 2
                                // For a 110dp tile each cell is (110 - 1) / 2 = 54.5dp; index 3
                                // lands at column 3 % 2 = 1, row 3 / 2 = 1, offset by 55.5dp in
                                // both directions.
                                val cellH = (maxHeight - pad) / 2
                                frames.forEachIndexed { ix, photo ->
                                    BytesImage(
                                        photo.bytes,
                                        Modifier.offset((cellW + pad) * (ix % 2), (cellH + pad) * (ix / 2)).size(cellW, cellH),
                                        ContentScale.Crop,
                                    )
                                }
                            }
                        }
                    }
                }
            } else if (recent.isNotEmpty()) {
            // Recent media grid with the same sizing as the album grid, used whenever the album
            // grid is hidden.
            val recentGrid = rememberLazyGridState()
            LazyVerticalGrid(
                GridCells.Adaptive(110.dp), Modifier.fillMaxWidth().height(320.dp).touchDragScroll(recentGrid),
                state = recentGrid,
                verticalArrangement = Arrangement.spacedBy(2.dp),
                horizontalArrangement = Arrangement.spacedBy(2.dp),
            ) {
                // Keying by id keeps each tile's loaded thumbnail with its item when entries are
                // hidden or added.
                items(recent, key = { it.id }) { ref ->
                    SentMediaTile(
                        loadThumb = { state.loadRecentThumb(ref) },
                        isVideo = ref.isVideo,
                        onClick = {
                            scope.launch {
                                // A null result from loadRecentVideo or loadRecentPhoto means
                                // nothing is forwarded.
                                if (ref.isVideo) {
                                    // Video tiles insert nothing while video is disabled.
                                    if (videoEnabled) state.loadRecentVideo(ref)?.let(onPickVideo)
                                } else {
                                    state.loadRecentPhoto(ref)?.let(onPick)
                                }
                            }
                        },
                        onHide = { state.hideRecentMedia(ref) },
                    )
                }
            }
            }
        }
    }
}

/**
 * Attaches a multi-selection. Without an album callback it forwards one item; otherwise it creates
 * an album named from the current time, stores the picked media in it and forwards it.
 */
internal suspend fun attachManyAsAlbum(
    state: AppState,
    photos: List<Photo>,
    videos: List<VideoClip>,
    onPick: (Photo) -> Unit,
    onPickVideo: (VideoClip) -> Unit,
    onPickAlbum: ((Album) -> Unit)?,
) {
    // Only the first item is forwarded, preferring a photo; every other picked item is dropped.
    if (onPickAlbum == null) {
        // "to others": no album container — forward the first item per-media.
        photos.firstOrNull()?.let { onPick(it); return }
        // Reached only when there were no photos; the return inside let exits the whole function,
        // and the final return covers two empty lists.
        videos.firstOrNull()?.let { onPickVideo(it); return }
        return
    }
    // Photos are scored only where NSFW scoring is supported; a null score counts as 1f, and one
    // photo at or above the threshold is enough.
    val hasEroticPhoto = nsfwSupported() && photos.any { (nsfwScore(it.bytes) ?: 1f) >= NSFW_THRESHOLD }
    // Videos are checked through videoLooksErotic whether or not photo scoring is supported.
    val erotic = hasEroticPhoto || videos.any { videoLooksErotic(it) }
    // The toast is shown before the album is created and saved, once per call no matter how many
    // items triggered it.
    if (erotic) AppToast.show(Res.string.album_auto_erotic)
    // Only the album created here gets these photos, videos and erotic flag; its other fields come
    // from createAlbum.
    val album = state.createAlbum(formatDateTime(nowMillis())).copy(
        photos = photos, videos = videos, erotic = erotic,
    )
    // Saving finishes before onPickAlbum runs, so the forwarded album is already stored.
    state.saveAlbum(album)
    onPickAlbum(album)
}

/**
 * Adds one picked photo or video to a draft attachment. An empty or null draft becomes a
 * single-item attachment; otherwise the result is always an album that is saved before being
 * returned.
 */
internal suspend fun DraftAttachment?.plusPicked(
    state: AppState,
    photo: Photo? = null,
    video: VideoClip? = null,
): DraftAttachment {
    // Empty means the draft holds no photo, video or album; such a draft is treated like null.
    val empty = this?.photo == null && this?.video == null && this?.album == null
    // The first item is neither scored nor saved; only the second pick creates and stores an
    // album.
    if (this == null || empty) return DraftAttachment(photo, video) // first media: single
    // Existing items are kept in order and the new item is appended; a null photo or video adds
    // nothing.
    val photos = this.photos() + listOfNotNull(photo)
    val videos = this.videos() + listOfNotNull(video)
    // Only the newly added item is tested; items already in the draft are not scored again.
    val erotic = (nsfwSupported() && photo != null && (nsfwScore(photo.bytes) ?: 1f) >= NSFW_THRESHOLD) ||
        (video != null && videoLooksErotic(video))
    // A growing draft keeps its existing album; a draft holding a single photo or video gets a
    // freshly created one named by the current time.
    val project = this.album ?: state.createAlbum(formatDateTime(nowMillis()))
    val album = project.copy(
        photos = photos, videos = videos,
        erotic = project.erotic || erotic,
    )
    // The toast fires only when this item first makes the album erotic, not on later erotic
    // additions.
    if (erotic && !project.erotic) AppToast.show(Res.string.album_auto_erotic)
    state.saveAlbum(album)
    // The returned draft carries only the album; its single photo and video are left unset.
    return DraftAttachment(album = album) // promoted (or growing) to one album
}
