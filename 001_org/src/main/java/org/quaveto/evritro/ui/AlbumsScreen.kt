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

@Composable
fun AlbumsScreen(state: AppState, onOpenProfile: ((String) -> Unit)? = null) {
    val albums by state.myAlbums.collectAsState()

    var openAlbum by remember { mutableStateOf<String?>(null) }
    var showInputDialog by remember { mutableStateOf(false) }
    val savedSub by state.albumsSub.collectAsState()
    // This local copy lets tab switches redraw at once, while the two effects below keep it in
    // sync with the value saved in AppState in both directions.
    var sub by remember { mutableStateOf(savedSub) }    // 0/1 mine, 2 received
    LaunchedEffect(savedSub) { sub = savedSub }
    LaunchedEffect(sub) { state.setAlbumsSub(sub) }  // remember the sub-tab (reopen same tab)
    val scope = rememberCoroutineScope()
    var manageAlbum by remember { mutableStateOf<Album?>(null) }

    // The albums are refreshed once when the screen enters composition.
    LaunchedEffect(Unit) { state.refreshAlbums() }
    // deep links can switch the sub-tab
    LaunchedEffect(Unit) { DeepLinks.albumsSubtab.collect { sub = it } }

    // The album detail replaces the whole screen, and the early return keeps the list and dialogs
    // from composing under it. Because the detail is looked up in the current albums, it closes by
    // itself once its album disappears from that list.
    val open = albums.firstOrNull { it.id == openAlbum }
    if (open != null) {
        AlbumDetail(state, open) { openAlbum = null }
        return
    }

    // State declared below the early return is forgotten while the detail is shown, so any open
    // received-album viewer is cleared on return.
    var viewReceived by remember { mutableStateOf<AppState.ReceivedAlbum?>(null) }

    Box(Modifier.fillMaxSize()) {
        Column(
            Modifier.fillMaxSize().background(PsColors.frame),
        ) {
            SegmentIconTabs(
                AlbumsSubTabs, sub.coerceIn(0, AlbumsSubTabs.lastIndex),
            ) { sub = it }

            // 0 shows public, 1 private own albums
            var albumsOrder by remember(sub) {
                mutableStateOf(albums.filter { if (sub == 0) it.public else !it.public })
            }
            // Any change to albums refilters the list, which drops a local drag order that the
            // store does not reflect.
            LaunchedEffect(albums, sub) {
                albumsOrder = albums.filter { if (sub == 0) it.public else !it.public }
            }
            var receivedFlows by remember { mutableStateOf<List<AppState.ReceivedAlbum>>(emptyList()) }
            var manageReceived by remember { mutableStateOf<Album?>(null) }
            var receivedLoading by remember { mutableStateOf(false) }
            // Received albums load only on entering tab 2. While another tab is shown, the
            // previous result is kept.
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
                    // Senders are deduplicated so that a sender with several albums is primed and
                    // fetched only once.
                    val senders = receivedFlows.map { it.from }.distinct()
                    state.primeCachedProfiles(senders)
                    senders.forEach { state.ensureProfile(it) }
                }
                val tipViewer by state.superPromo.collectAsState()
                // Received albums, pull-to-refresh; senders without a displayable
                // profile are hidden unless tipViewer is set
                val flows = remember(receivedFlows, profiles, tipViewer) {
                    // With tipViewer set, every received album is shown, including those whose
                    // sender has no displayable profile.
                    receivedFlows.filter { tipViewer || profiles[it.from].isDisplayable() }
                }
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

                manageReceived?.let { a ->
                    RowMenuDialog(a.name, listOf(
                        stringResource(Res.string.menu_delete) to {
                            // After the delete, the row is dropped locally instead of reloading
                            // the whole received list.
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
                    if (albumsOrder.isEmpty()) RefreshableEmpty(false)
                    else {
                        // The key includes sub, so the public and private lists each keep their
                        // own scroll position.
                        val frState = rememberSavedListState("albums.list.$sub")
                        var dragMoved by remember { mutableStateOf(false) }
                        val reorder = rememberReorderableLazyListState(frState) { from, to ->
                            albumsOrder = albumsOrder.toMutableList().apply { add(to.index, removeAt(from.index)) }
                            dragMoved = true
                        }
                        LazyColumn(
                            Modifier.fillMaxSize().holdsVerticalDrag().touchDragScroll(frState),
                            state = frState,
                        ) {
                            // Both here and on ReorderableItem the key is the album id, and the
                            // two must match so the reorder state can find the dragged row.
                            items(albumsOrder, key = { it.id }) { a ->
                                ReorderableItem(reorder, key = a.id) {
                                    Row(
                                        Modifier.fillMaxWidth().padding(16.dp),
                                        verticalAlignment = Alignment.CenterVertically,
                                    ) {
                                        Text(
                                            a.name,
                                            Modifier.weight(1f).combinedClickable(
                                                onClick = { openAlbum = a.id },
                                                onLongClick = { manageAlbum = a },
                                            ),
                                            color = Color.White,
                                        )
                                        Text(
                                            "≡",
                                            Modifier.draggableHandle(onDragStopped = { dragMoved = false }),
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

        viewReceived?.let { rec ->
            val media = rec.album.toChatMedia()
            // The platform default width is turned off so the viewer can use the full window
            // width.
            Dialog({ viewReceived = null }, DialogProperties(usePlatformDefaultWidth = false)) {
                MediaViewer(
                    media, media.firstOrNull()?.id ?: "", { viewReceived = null },
                    { }, { },
                )
            }
        }
    }

    manageAlbum?.let { a ->
        RowMenuDialog(a.name, listOf(
            stringResource(Res.string.menu_delete) to { state.deleteAlbum(a.id) },
            if (a.public) stringResource(Res.string.album_move_private) to { state.saveAlbum(a.copy(public = false)) }
            else stringResource(Res.string.album_move_public) to { state.saveAlbum(a.copy(public = true)) },
        )) { manageAlbum = null }
    }

    if (showInputDialog) {
        // Because this state is remembered inside the if, the name field starts empty every time
        // the dialog opens.
        var dialogText by remember { mutableStateOf("") }
        // On confirm, the new album is public only on tab 0 and private otherwise. Its returned id
        // becomes openAlbum, so the detail opens once the album is in the albums list.
        AlertDialog(
            onDismissRequest = { showInputDialog = false },
            confirmButton = {
                TextButton(onClick = {
                    showInputDialog = false
                    scope.launch { openAlbum = state.createAlbum(dialogText, sub == 0) }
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
