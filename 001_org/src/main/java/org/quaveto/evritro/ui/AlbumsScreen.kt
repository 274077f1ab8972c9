/*
 * Shows the albums tab. It has three sub-tabs: the user's public albums, private albums, and
 * albums received from others. The own lists come from AppState.myAlbums. Each is copied into a
 * local order list that drag-and-drop rearranges, and the new order is written back through
 * saveAlbumsOrder when the drag handle is released. Tapping an own album stores its id in
 * openAlbum, which swaps the whole screen for AlbumDetail. AlbumDetail shows a grid of an add
 * tile, the photos, then the videos, and keeps its own photo and video order lists that are saved
 * with the album after a drag. Long presses open row menus, and dialogs handle creating and
 * renaming albums, with MediaViewer overlaid for viewing.
 */
package org.quaveto.evritro.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.produceState
import org.quaveto.evritro.vm.receivedAlbumFull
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
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import kotlinx.coroutines.launch
import org.jetbrains.compose.resources.stringResource
import org.quaveto.evritro.core.Album
import org.quaveto.evritro.core.DeepLinks
import org.quaveto.evritro.core.isDisplayable
import org.quaveto.evritro.ui.components.MediaViewer
import org.quaveto.evritro.ui.components.RefreshableEmpty
import org.quaveto.evritro.ui.components.RowMenuDialog
import org.quaveto.evritro.ui.components.SegmentIconTabs
import org.quaveto.evritro.ui.components.TabRefreshBox
import org.quaveto.evritro.ui.components.framedPanel
import org.quaveto.evritro.ui.components.toChatMedia
import org.quaveto.evritro.ui.theme.PsColors
import org.quaveto.evritro.vm.AppState
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.album_move_private
import evritro.shared.generated.resources.album_move_public
import evritro.shared.generated.resources.album_name
import evritro.shared.generated.resources.album_new
import evritro.shared.generated.resources.common_cancel
import evritro.shared.generated.resources.common_create
import evritro.shared.generated.resources.menu_delete
import sh.calvin.reorderable.ReorderableItem
import sh.calvin.reorderable.rememberReorderableLazyListState
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Lock
import androidx.compose.material.icons.rounded.LockOpen
import androidx.compose.material.icons.rounded.PhotoLibrary
import androidx.compose.material3.Icon
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp
import org.quaveto.evritro.ui.components.BytesImage
import org.quaveto.evritro.ui.components.formatDateTime
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material3.IconButton
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.ui.backhandler.BackHandler
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import org.quaveto.evritro.core.AppRole
import org.quaveto.evritro.ui.components.SubscriptionModal
import evritro.shared.generated.resources.album_mark_erotic
import evritro.shared.generated.resources.hide_after_seen
import sh.calvin.reorderable.rememberReorderableLazyGridState
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material.icons.rounded.Edit
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import evritro.shared.generated.resources.save
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material.icons.filled.AddPhotoAlternate
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import org.quaveto.evritro.core.PaidFeature
import org.quaveto.evritro.core.Photo
import org.quaveto.evritro.core.VideoClip
import evritro.shared.generated.resources.album_erotic_promo_only
import evritro.shared.generated.resources.close
import sh.calvin.reorderable.ReorderableLazyGridState

/**
 * The whole screen is replaced by the album detail while openAlbum names an album present in
 * myAlbums. When onOpenProfile is null, tapping a sender name in the received list does nothing.
 */
@Composable
fun AlbumsScreen(state: AppState, onOpenProfile: ((String) -> Unit)? = null) {
    // Every own-album list on this screen is derived from this flow, so a save or delete shows up
    // here only once the store emits a new list.
    val albums by state.myAlbums.collectAsState()

    // Only the id is held, not the Album, so the detail view always re-reads the latest copy from
    // albums. If the album disappears from the store, the lookup below yields null and the list
    // comes back.
    var openAlbum by remember { mutableStateOf<String?>(null) }
    var showInputDialog by remember { mutableStateOf(false) }
    val savedSub by state.albumsSub.collectAsState()
    // The local sub mirrors the persisted sub-tab, and the two effects sync it both ways. For
    // example, a deep link sets sub to 2, the next effect stores 2, savedSub emits 2, and the
    // first effect writes 2 again, which changes nothing.
    var sub by remember { mutableStateOf(savedSub) }    // 0/1 mine, 2 received
    LaunchedEffect(savedSub) { sub = savedSub }
    LaunchedEffect(sub) { state.setAlbumsSub(sub) }  // remember the sub-tab (reopen same tab)
    val scope = rememberCoroutineScope()
    var manageAlbum by remember { mutableStateOf<Album?>(null) }

    // The Unit key runs this once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { state.refreshAlbums() }
    // deep links can switch the sub-tab
    LaunchedEffect(Unit) { DeepLinks.albumsSubtab.collect { it?.let { v -> sub = v } } }

    val open = albums.firstOrNull { it.id == openAlbum }
    // Returning early skips the tabs, the row menu and the create dialog while the detail is open.
    // It also drops the viewReceived state declared below, so an open received-album viewer is not
    // kept across the detail view.
    if (open != null) {
        AlbumDetail(state, open) { openAlbum = null }
        return
    }

    var viewReceived by remember { mutableStateOf<AppState.ReceivedAlbum?>(null) }

    Box(Modifier.fillMaxSize()) {
        Column(
            Modifier.fillMaxSize().background(PsColors.frame),
        ) {
            // Only the index passed to the tabs is clamped. For example, with three tabs a stored
            // sub of 5 highlights the last tab, but sub itself stays 5.
            SegmentIconTabs(
                albumsSubTabs, sub.coerceIn(0, albumsSubTabs.lastIndex),
            ) { sub = it }

            // 0 shows public, 1 private own albums
            var albumsOrder by remember(sub) {
                // Keying remember by sub rebuilds the list when the sub-tab changes. Sub 0 selects
                // public albums, and any other value selects non-public ones.
                mutableStateOf(albums.filter { if (sub == 0) it.public else !it.public })
            }
            LaunchedEffect(albums, sub) {
                // This runs whenever albums emits, so a local drag order that was never saved is
                // replaced by the store's order on the next emission.
                albumsOrder = albums.filter { if (sub == 0) it.public else !it.public }
            }
            // This stays empty until receivedAlbums() returns, and it is kept across sub-tab
            // switches within this composition.
            var receivedFlows by remember { mutableStateOf<List<AppState.ReceivedAlbum>>(emptyList()) }
            var manageReceived by remember { mutableStateOf<Album?>(null) }
            var receivedLoading by remember { mutableStateOf(false) }
            // The received albums reload every time the user switches to sub-tab 2. While the call
            // runs, receivedLoading lets the empty state show progress.
            LaunchedEffect(sub) {
                if (sub == 2) {
                    receivedLoading = true
                    receivedFlows = state.receivedAlbums()
                    receivedLoading = false
                }
            }

            if (sub == 2) {
                val profiles by state.profiles.collectAsState()
                // load the senders' profiles
                LaunchedEffect(receivedFlows) {
                    // The distinct call makes a sender with several albums be primed and fetched
                    // only once.
                    val senders = receivedFlows.map { it.from }.distinct()
                    state.primeCachedProfiles(senders)
                    senders.forEach { state.ensureProfile(it) }
                }
                val tipViewer by state.superPromo.collectAsState()
                // Received albums, pull-to-refresh; senders without a displayable
                // profile are hidden unless tipViewer is set
                val flows = remember(receivedFlows, profiles, tipViewer) {
                    // This is recomputed whenever the received list, the profile map or the tip
                    // flag changes. A sender's albums therefore appear as soon as that sender's
                    // profile arrives and counts as displayable.
                    receivedFlows.filter { tipViewer || profiles[it.from].isDisplayable }
                }
                // The refresh lambda repeats the tab-switch load, with the same loading flag
                // around it.
                TabRefreshBox(
                    state, Modifier.weight(1f).fillMaxWidth().framedPanel(),
                    { receivedLoading = true; receivedFlows = state.receivedAlbums(); receivedLoading = false },
                ) {
                    if (flows.isEmpty())
                        RefreshableEmpty(receivedLoading)
                    else {
                        val recvState = rememberSavedListState("albums.received")
                        LazyColumn(
                            Modifier.fillMaxSize().holdsVerticalDrag().touchDragScroll(recvState),
                            state = recvState,
                        ) {
                            // Keys are album ids, so each received album id must occur only once
                            // in flows.
                            items(flows, key = { it.album.id }) { rec ->
                                Column(
                                    Modifier.fillMaxWidth()
                                        .combinedClickable(
                                            onClick = { viewReceived = rec },
                                            onLongClick = { manageReceived = rec.album },
                                        )
                                        .padding(16.dp),
                                ) {
                                    Text(rec.album.name, color = Color.White)
                                    // sender line opens the sender's profile
                                    Text(
                                        rec.from,
                                        Modifier.clickable { onOpenProfile?.invoke(rec.from) },
                                        color = Color.Gray,
                                    )
                                }
                            }
                        }
                    }
                }

                // After the delete, the album is also removed from receivedFlows, so the row
                // disappears without another receivedAlbums() call.
                manageReceived?.let { a ->
                    RowMenuDialog(a.name, listOf(
                        stringResource(Res.string.menu_delete) to {
                            scope.launch {
                                state.deleteAlbum(a.id)
                                receivedFlows = receivedFlows.filter { it.album.id != a.id }
                            }
                        },
                    )) { manageReceived = null }
                }
            } else {
                // Own albums, reorderable; pull-to-refresh also refreshes nearby
                TabRefreshBox(
                    state, Modifier.weight(1f).fillMaxWidth().framedPanel(),
                    { state.refreshAlbums(); state.refreshNearby() },
                ) {
                    // The loading flag is fixed at false here because own albums come from the
                    // collected flow, not from a load tracked on this screen.
                    if (albumsOrder.isEmpty()) RefreshableEmpty(false)
                    else {
                        // The key includes sub, so the public and private lists keep separate
                        // scroll positions.
                        val frState = rememberSavedListState("albums.list.$sub")
                        // This flag records whether the reorder callback actually moved something.
                        // Because of it, pressing and releasing the handle without moving saves
                        // nothing.
                        var dragMoved by remember { mutableStateOf(false) }
                        // The move is one remove plus one insert. For example, [A,B,C] with from 0
                        // and to 2: removeAt(0) returns A and leaves [B,C], then add(2, A) gives
                        // [B,C,A].
                        val reorder = rememberReorderableLazyListState(frState) { from, to ->
                            albumsOrder = albumsOrder.toMutableList().apply { add(to.index, removeAt(from.index)) }
                            dragMoved = true
                        }
                        LazyColumn(
                            Modifier.fillMaxSize().holdsVerticalDrag().touchDragScroll(frState),
                            state = frState,
                        ) {
                            // ReorderableItem must use the same key as items, or the drag will not
                            // track the row.
                            items(albumsOrder, key = { it.id }) { a ->
                                ReorderableItem(reorder, key = a.id) {
                                    Row(
                                        Modifier.fillMaxWidth().padding(16.dp),
                                        verticalAlignment = Alignment.CenterVertically,
                                    ) {
                                        Box(Modifier.weight(1f)) {
                                            AlbumRow(a, state, { openAlbum = a.id }, { manageAlbum = a })
                                        }
                                        // Example of the saved ids: on sub 0, albumsOrder [P2,P1]
                                        // and albums [P1,X,P2] concatenate to [P2,P1,P1,X,P2].
                                        // distinct keeps the first occurrence of each id, giving
                                        // [P2,P1,X].
                                        Text(
                                            "≡",
                                            Modifier.draggableHandle(onDragStopped = {
                                                // The dragged order is kept: this sub-tab's albums first, then the others.
                                                if (dragMoved) state.saveAlbumsOrder((albumsOrder + albums).map { it.id }.distinct())
                                                dragMoved = false
                                            }),
                                            color = Color.Gray,
                                        )
                                    }
                                }
                            }
                        }
                    }
                    // + create (own albums only)
                    FloatingActionButton(
                        onClick = { showInputDialog = true },
                        modifier = Modifier.align(Alignment.BottomEnd).padding(20.dp),
                        shape = CircleShape,
                        containerColor = Amber,
                        contentColor = Color.Black,
                    ) { Text("+") }
                }
            }
        }

        // This overlay is drawn inside the Box, on top of the tab column, whenever a received
        // album has been tapped.
        viewReceived?.let { rec ->
            // The list holds a slim copy (first photo and video); the viewer shows the whole album.
            val full by produceState(rec.album, rec) { value = state.receivedAlbumFull(rec) ?: rec.album }
            // Until receivedAlbumFull returns, the slim copy is shown, and if it returns null the
            // slim copy stays. The produceState keys restart the load when a different received
            // album is opened.
            val media = full.toChatMedia()
            // Turning off usePlatformDefaultWidth lets the viewer span the full window width.
            // Dismissing the dialog or closing the viewer both clear viewReceived.
            Dialog({ viewReceived = null }, DialogProperties(usePlatformDefaultWidth = false)) {
                // Videos load with the sender id, the album id and the item id. The photo loader
                // is remembered per received album, so recompositions reuse the same instance.
                MediaViewer(
                    media, media.firstOrNull()?.id ?: "", { viewReceived = null },
                    { id -> state.loadAlbumVideo(rec.from, rec.album.id, id) }, remember(rec) { AlbumPhotoLoader(state, rec)::invoke },
                )
            }
        }
    }

    // The menu offers delete plus whichever move fits the current flag. After a move, the album
    // leaves this sub-tab once albums emits, because the filter keys on public.
    manageAlbum?.let { a ->
        RowMenuDialog(a.name, listOf(
            stringResource(Res.string.menu_delete) to { state.deleteAlbum(a.id) },
            if (a.public) stringResource(Res.string.album_move_private) to { state.saveAlbum(a.copy(public = false)) }
            else stringResource(Res.string.album_move_public) to { state.saveAlbum(a.copy(public = true)) },
        )) { manageAlbum = null }
    }

    // dialogText is remembered inside the if, so each opening of the dialog starts from an empty
    // field.
    if (showInputDialog) {
        var dialogText by remember { mutableStateOf("") }
        // On confirm, the new album is public only when created from sub-tab 0. Its id goes into
        // openAlbum, and the detail appears once myAlbums contains that id.
        AlertDialog(
            onDismissRequest = { showInputDialog = false },
            confirmButton = {
                TextButton(onClick = {
                    showInputDialog = false
                    scope.launch { openAlbum = state.createAlbum(dialogText, sub == 0).id }
                }, enabled = dialogText.isNotBlank()) { Text(stringResource(Res.string.common_create)) }
            },
            dismissButton = { TextButton(onClick = { showInputDialog = false }) { Text(stringResource(Res.string.common_cancel)) } },
            title = { Text(stringResource(Res.string.album_new)) },
            text = {
                OutlinedTextField(
                    dialogText, { dialogText = it },
                    placeholder = { Text(stringResource(Res.string.album_name)) },
                    singleLine = true,
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = Color.White,
                        unfocusedTextColor = Color.White,
                        focusedBorderColor = Amber,
                        unfocusedBorderColor = Color.Gray,
                        cursorColor = Amber,
                    ),
                )
            },
            containerColor = PsColors.surface,
        )
    }
}

// One clickable album row: the album's cover, its name, date, item count and lock state.
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun AlbumRow(
    album: Album,
    state: AppState,
    onClick: () -> Unit,
    onLongClick: (() -> Unit)? = null
) {
    Row(
        Modifier.fillMaxWidth()
            .combinedClickable(onLongClick = onLongClick, onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            Modifier.size(54.dp).clip(RoundedCornerShape(10.dp)).background(PsColors.tileBg)
                .border(2.dp, PsColors.frame, RoundedCornerShape(10.dp)),
            contentAlignment = Alignment.Center
        ) {
            // Cover = first photo's bytes if any, else first video's thumb.
            // The first photo's bytes may be missing — load them on demand.
            val coverPhotoId = album.photos.firstOrNull()?.id
            // An empty byte array counts as no bytes, so the effect below fetches the cover photo
            // from storage.
            val coverBytes = remember(coverPhotoId) {
                mutableStateOf(
                    album.photos.firstOrNull()?.bytes?.takeIf { it.isNotEmpty() })
            }
            // Keyed by the cover photo id, so the fetch runs again only when a different photo
            // becomes first.
            LaunchedEffect(coverPhotoId) {
                if (coverBytes.value == null && coverPhotoId != null)
                    coverBytes.value = state.loadOwnAlbumPhoto(coverPhotoId)
            }
            // For example, an album with no photos and one video has a null coverPhotoId, so
            // nothing is fetched and the video's first thumb frame is used. With no media at all,
            // cover is null, and BytesImage gets the PhotoLibrary icon as its trailing content.
            val cover = coverBytes.value
                ?: album.videos.firstOrNull()?.thumbFrames?.firstOrNull()
            BytesImage(cover, Modifier.fillMaxSize(), ContentScale.Crop) {
                Icon(Icons.Rounded.PhotoLibrary, null, tint = PsColors.textMuted)
            }
        }
        Spacer(Modifier.width(12.dp))
        Row(Modifier.weight(1f), verticalAlignment = Alignment.CenterVertically) {
            Column(
                Modifier.weight(1f)
            ) {
                Text(
                    album.name, color = Color.White, fontSize = 16.sp,
                    fontWeight = FontWeight.Bold, lineHeight = 20.sp,
                    overflow = TextOverflow.Ellipsis, maxLines = 1
                )
                Text(
                    formatDateTime(album.ts), color = PsColors.textSecondary,
                    fontSize = 12.sp, lineHeight = 16.sp, maxLines = 1
                )
            }
            // For example, 3 photos and 2 videos show "5".
            Text(
                "${album.photos.size + album.videos.size}",
                color = PsColors.textMuted, fontSize = 11.sp
            )
            Spacer(Modifier.width(8.dp))
            // The lock reflects the erotic flag, not whether the album is public.
            Icon(
                if (album.erotic) Icons.Rounded.Lock else Icons.Rounded.LockOpen,
                null,
                Modifier.size(16.dp),
                tint = if (album.erotic) amber else PsColors.textMuted
            )
        }
    }
}

/**
 * Shows one own album full screen: a header with back, rename and delete, the erotic switch, an
 * optional hide-after-seen switch, and the media grid. The viewer and the rename dialog are drawn
 * over it.
 */
@Composable
private fun AlbumDetail(state: AppState, album: Album, onBack: () -> Unit) {
    // Always enabled, so system back returns to the album list instead of leaving the albums
    // screen.
    BackHandler(true) { onBack() }
    BlockTabSwipe()
    val scope = rememberCoroutineScope()
    // These are kept as MutableState objects rather than only delegates so that non-composable
    // helpers can write them, such as the grid builder and the hide-after-seen handler.
    val viewerIdState = remember { mutableStateOf<String?>(null) }
    var viewerId by viewerIdState
    var renaming by remember { mutableStateOf(false) }
    val showSubsState = remember { mutableStateOf(false) }
    var showSubs by showSubsState
    if (showSubs) {
        SubscriptionModal(state, {
            showSubs = false
        })
    }
    val vip by state.vip.collectAsState()
    val myRole by state.myRole.collectAsState()
    // The promo flag decides whether the erotic flag may be switched off.
    val promo = vip || myRole == AppRole.PROMO
    // Keyed by album id, so opening another album starts from that album's lists. The effect below
    // replaces both lists whenever the store copy changes, which discards any drag order that was
    // not saved.
    val photosOrderState = remember(album.id) { mutableStateOf(album.photos) }
    var photosOrder by photosOrderState
    val videosOrderState = remember(album.id) { mutableStateOf(album.videos) }
    var videosOrder by videosOrderState
    LaunchedEffect(album.photos, album.videos) {
        photosOrder = album.photos
        videosOrder = album.videos
    }
    Column(Modifier.fillMaxSize().background(Color.Black)) {
        Row(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 8.dp, vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            IconButton(onClick = onBack) {
                Icon(Icons.AutoMirrored.Rounded.ArrowBack, null, tint = Color.White)
            }
            // Tapping the title opens the rename dialog, just like the edit button.
            Text(
                album.name,
                modifier = Modifier
                    .weight(1f)
                    .clickable {
                        renaming = true
                    },
                color = Color.White,
                fontWeight = FontWeight.Bold,
                fontSize = 18.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            IconButton(onClick = {
                renaming = true
            }) {
                Icon(Icons.Rounded.Edit, null, tint = Color.White)
            }
            // The delete call is followed by onBack, which clears openAlbum in the parent and
            // shows the list again.
            IconButton(onClick = {
                state.deleteAlbum(album.id)
                onBack()
            }) {
                Icon(Icons.Rounded.Delete, null, tint = Color.White)
            }
        }
        Row(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 2.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                Icons.Rounded.Lock,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = Amber
            )
            Spacer(Modifier.width(10.dp))
            Text(
                stringResource(Res.string.album_mark_erotic),
                modifier = Modifier.weight(1f),
                color = Color.White,
                fontWeight = FontWeight.Bold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            // checked follows album.erotic from the store, not local state. The switch moves only
            // after the saved album is emitted, and a refused turn-off leaves it on.
            Switch(
                checked = album.erotic,
                onCheckedChange = {
                    onAlbumEroticChanged(
                        scope,
                        promo,
                        state,
                        album,
                        it
                    )
                },
                colors = SwitchDefaults.colors(
                    checkedThumbColor = Color.Black,
                    checkedTrackColor = Amber
                )
            )
        }
        // The hide-after-seen row is shown for private albums and for erotic public ones. It is
        // hidden only for public albums that are not erotic.
        if (album.public && !album.erotic) {
        } else Row(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 2.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                Icons.Rounded.Lock,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = Color.White
            )
            Spacer(Modifier.width(10.dp))
            Text(
                stringResource(Res.string.hide_after_seen),
                modifier = Modifier.weight(1f),
                color = Color.White,
                fontWeight = FontWeight.Bold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        // Like the erotic switch, this reads the store copy, so a toggle that only opens the
        // subscription sheet leaves it unchanged.
        Switch(
            checked = album.hideAfterSeen,
            onCheckedChange = {
                onAlbumHideAfterSeenChanged(
                    state,
                    album,
                    showSubsState,
                    it
                )
            },
            colors = SwitchDefaults.colors(
                checkedThumbColor = Color.Black,
                checkedTrackColor = Amber
            )
        )
        }
        // Keyed per album, so each album keeps its own grid scroll position.
        val gridState = rememberSavedGridState("albums.detail." + album.id)
        val reorderState =
            rememberReorderableLazyGridState(gridState) { from, to ->
                // Grid item 0 is not media; photos follow it, then videos.
                val fi = from.index - 1
                val ti = to.index - 1
                val pn = photosOrder.size
                // Both ends must be photos. For example, with 3 photos, grid index 2 to 4 gives fi
                // 1 and ti 3. ti 3 fails here and gives tv 0 below, but fv is -2, so that drag is
                // ignored.
                if (fi in photosOrder.indices && ti in photosOrder.indices
                ) {
                    photosOrder =
                        photosOrder.toMutableList().apply {
                            add(ti, removeAt(fi))
                        }
                } else {
                    // For example, with 3 photos, grid index 4 to 5 gives fi 3 and ti 4, which
                    // become fv 0 and tv 1, swapping the first two videos. Drops on the add tile,
                    // where ti is -1, match neither branch.
                    val fv = fi - pn
                    val tv = ti - pn
                    if (fv in videosOrder.indices && tv in videosOrder.indices
                    ) {
                        videosOrder =
                            videosOrder.toMutableList().apply {
                                add(tv, removeAt(fv))
                            }
                    }
                }
            }
        // Adaptive columns fit as many cells of at least 110dp as the width allows.
        LazyVerticalGrid(
            columns = GridCells.Adaptive(110.dp),
            state = gridState,
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .holdsVerticalDrag()
                .touchDragScroll(gridState),
            contentPadding = PaddingValues(2.dp),
            verticalArrangement = Arrangement.spacedBy(2.dp),
            horizontalArrangement = Arrangement.spacedBy(2.dp)
        ) {
            // The order emitted by the grid builder must stay add tile, photos, videos, because
            // the reorder callback's index arithmetic assumes it.
            albumDetailGrid(
                scope, album, state, photosOrderState, reorderState,
                videosOrderState, promo, viewerIdState
            )
        }
    }
    // The state is copied into a local val so that the null check allows passing it as a non-null
    // start id.
    val vStart = viewerId
    if (vStart != null) {
        // The viewer is built from the store copy of the album, not from the local drag order.
        MediaViewer(
                media = album.toChatMedia(),
                startId = vStart,
                onClose = {
                    viewerId = null
                },
                loadPhotoBytes = { state.loadOwnAlbumPhoto(it) },
                loadVideoBytes = { state.loadOwnAlbumPhoto(it) }
            )
    }
    // input is remembered inside the if, so each opening starts from the current name with all of
    // it selected, and typing replaces it.
    if (renaming) {
        val focus = remember { FocusRequester() }
        var input by remember {
            mutableStateOf(
                TextFieldValue(
                    album.name,
                    TextRange(0, album.name.length)
                )
            )
        }
        // The Unit key requests focus once per opening of the dialog.
        LaunchedEffect(Unit) { focus.requestFocus() }
        AlertDialog(
            onDismissRequest = {
                renaming = false
            },
            confirmButton = {
                TextButton(
                    enabled = input.text.isNotBlank(),
                    onClick = {
                        renaming = false
                        state.saveAlbum(album.copy(name = input.text.trim()))
                    }
                ) {
                    Text(stringResource(Res.string.save))
                }
            },
            dismissButton = {
                TextButton(onClick = {
                    renaming = false
                }) { Text(stringResource(Res.string.common_cancel)) }
            },
            title = {
                Text(stringResource(Res.string.album_name))
            },
            text = {
                OutlinedTextField(
                    value = input,
                    onValueChange = {
                        input = it
                    },
                    placeholder = {
                    },
                    singleLine = true,
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = Color.White,
                        unfocusedTextColor = Color.White,
                        cursorColor = Amber,
                        focusedBorderColor = Amber,
                        unfocusedBorderColor = Color.Gray
                    ),
                    modifier = Modifier.focusRequester(focus)
                )
            },
            containerColor = PsColors.surface
        )
    }
}

/**
 * Draws a square media tile whose corner badge has its own click target. Tapping the badge removes
 * the item instead of opening it.
 */
@Composable
private fun AlbumMediaTile(
    thumb: ByteArray?,
    isVideo: Boolean,
    onClick: () -> Unit,
    onRemove: () -> Unit,
    modifier: Modifier = Modifier
) {
    Box(
        modifier
            .aspectRatio(1f)
            .clip(RoundedCornerShape(10.dp))
            .background(PsColors.chipBg)
            .border(2.dp, PsColors.frame, RoundedCornerShape(10.dp))
            .clickable(onClick = onClick)
    ) {
        BytesImage(thumb, Modifier.fillMaxSize(), ContentScale.Crop)
        // Only video tiles get the play icon centred over the thumbnail.
        if (isVideo) Icon(
            Icons.Rounded.PlayArrow, null, Modifier
                .size(36.dp)
                .align(Alignment.Center), Color.White
        )
        Box(
            Modifier
                .align(Alignment.TopEnd)
                .padding(4.dp)
                .size(22.dp)
                .clip(CircleShape)
                .background(Color.Black.copy(alpha = 0.6f))
                .clickable(onClick = onRemove), contentAlignment = Alignment.Center
        ) { Icon(Icons.Rounded.Close, null, Modifier.size(14.dp), Color.White) }
    }
}

// Saves the album with the current photo and video order.
internal fun persistAlbumOrder(
    state: AppState,
    album: Album,
    photosOrder: MutableState<List<Photo>>,
    videosOrder: MutableState<List<VideoClip>>,
): Job = state.saveAlbum(album.copy(photos = photosOrder.value, videos = videosOrder.value))

// Turning the erotic flag off is only allowed for promo owners; others get a toast.
private fun onAlbumEroticChanged(
    scope: CoroutineScope,
    promoOwner: Boolean,
    state: AppState,
    album: Album,
    on: Boolean,
) {
    // Turning the flag on is never gated. Both saves run in the caller's coroutine scope.
    if (on) {
        scope.launch { state.setAlbumErotic(album, true) }
    } else if (promoOwner) {
        scope.launch { state.setAlbumErotic(album, false) }
    } else {
        // The store copy keeps erotic on here, so the switch stays on.
        AppToast.show(Res.string.album_erotic_promo_only)
    }
}

// Hiding an album after it is seen needs the PublicAlbums feature; otherwise the subscription sheet opens.
private fun onAlbumHideAfterSeenChanged(
    state: AppState,
    album: Album,
    showSubs: MutableState<Boolean>,
    on: Boolean,
) {
    // Only turning it on is gated by the feature; turning it off always saves straight away.
    if (on && !state.featureUnlocked(PaidFeature.PublicAlbums)) {
        // This makes AlbumDetail compose SubscriptionModal. Nothing is saved, so the switch stays
        // off and must be toggled again after unlocking.
        showSubs.value = true
    } else {
        // The save is passed through the on value, so it also turns the flag off for users without
        // the feature.
        state.saveAlbum(album.copy(hideAfterSeen = on))
    }
}

/**
 * Adds items in the order add tile, photos, videos, using the keys "add" and the media ids. The
 * add tile sits outside ReorderableItem, so it cannot be dragged.
 */
private fun LazyGridScope.albumDetailGrid(
    scope: CoroutineScope,
    album: Album,
    state: AppState,
    photosOrder: MutableState<List<Photo>>,
    reorder: ReorderableLazyGridState,
    videosOrder: MutableState<List<VideoClip>>,
    promoOwner: Boolean,
    viewerId: MutableState<String?>,
) {
    item(key = "add") {
        AlbumAddItem(scope, album, state)
    }
    items(photosOrder.value, key = { it.id }) { tile ->
        PhotoGridItem(tile, reorder, state, photosOrder, album, videosOrder, scope, promoOwner, viewerId)
    }
    items(videosOrder.value, key = { it.id }) { tile ->
        VideoGridItem(tile, reorder, videosOrder, state, album, photosOrder, scope, promoOwner, viewerId)
    }
}

/**
 * The order lists arrive as MutableState objects, so the remove and drag-stop callbacks read the
 * lists as they are when invoked, not when composed.
 */
@Composable
private fun LazyGridItemScope.PhotoGridItem(
    tile: Photo,
    reorder: ReorderableLazyGridState,
    state: AppState,
    photosOrder: MutableState<List<Photo>>,
    album: Album,
    videosOrder: MutableState<List<VideoClip>>,
    scope: CoroutineScope,
    promoOwner: Boolean,
    viewerId: MutableState<String?>,
) {
    // The ReorderableItem key must equal the grid item key so the drag follows this tile. Removal
    // saves the album without the photo at once (the list shows it before the store write), then
    // rechecks the erotic flag. A finished drag saves both lists, so moving a photo also writes the
    // current video order.
    // The photo's bytes are read from the store when the tile carries none.
    val phBytes = remember(tile.id) { mutableStateOf(tile.bytes.takeIf { it.isNotEmpty() }) }
    // The tile.id key makes the load run once per photo, not on every recomposition.
    LaunchedEffect(tile.id) { loadPhotoBytes(state, tile, phBytes) }
    ReorderableItem(reorder, key = tile.id) {
        AlbumMediaTile(
            thumb = phBytes.value,
            isVideo = false,
            onClick = { viewerId.value = tile.id },
            onRemove = AlbumRemovePhoto(state, album, scope, photosOrder, tile, videosOrder, promoOwner),
            modifier = Modifier.longPressDraggableHandle(
                onDragStopped = AlbumPersistOrder(state, album, photosOrder, videosOrder),
            ),
        )
    }
}

/**
 * Video tiles use the clip's first thumb frame directly, with no fetch. A video with no frames
 * gets a null thumb.
 */
@Composable
private fun LazyGridItemScope.VideoGridItem(
    tile: VideoClip,
    reorder: ReorderableLazyGridState,
    videosOrder: MutableState<List<VideoClip>>,
    state: AppState,
    album: Album,
    photosOrder: MutableState<List<Photo>>,
    scope: CoroutineScope,
    promoOwner: Boolean,
    viewerId: MutableState<String?>,
) {
    ReorderableItem(reorder, key = tile.id) {
        AlbumMediaTile(
            thumb = tile.thumbFrames.firstOrNull(),
            isVideo = true,
            onClick = AlbumViewerSetter(tile, viewerId),
            onRemove = {
                videosOrder.value = videosOrder.value.filter { v -> v.id != tile.id }
                scope.launch { state.removeVideoFromAlbum(album, tile.id) }
            },
            modifier = Modifier.longPressDraggableHandle(
                onDragStopped = AlbumPersistOrder(state, album, photosOrder, videosOrder),
            ),
        )
    }
}

/**
 * Tapping launches chooseAddSource for this album in the detail screen's coroutine scope.
 */
@Composable
private fun AlbumAddItem(scope: CoroutineScope, album: Album, state: AppState) {
    // First tile of the grid: adds media to the album.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .aspectRatio(1f)
            .clip(RoundedCornerShape(8.dp))
            .background(PsColors.Surface)
            .border(1.dp, PsColors.Accent, RoundedCornerShape(8.dp))
            .clickable { scope.launch { state.chooseAddSource(album) } },
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            imageVector = Icons.Default.AddPhotoAlternate,
            contentDescription = stringResource(Res.string.close),
            tint = PsColors.Accent,
            modifier = Modifier.size(36.dp),
        )
    }
}
