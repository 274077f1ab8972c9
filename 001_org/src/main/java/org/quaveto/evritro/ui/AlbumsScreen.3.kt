package org.quaveto.evritro.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Lock
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.backhandler.BackHandler
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.jetbrains.compose.resources.stringResource
import org.quaveto.evritro.core.Album
import org.quaveto.evritro.core.AppRole
import org.quaveto.evritro.ui.components.MediaViewer
import org.quaveto.evritro.ui.components.SubscriptionModal
import org.quaveto.evritro.ui.components.toChatMedia
import org.quaveto.evritro.ui.theme.PsColors
import org.quaveto.evritro.vm.AppState
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.album_mark_erotic
import evritro.shared.generated.resources.hide_after_seen
import sh.calvin.reorderable.rememberReorderableLazyGridState

/**
 * Detail screen for one album: rename, delete, flag toggles, a reorderable grid of its photos then
 * videos, and a full-screen viewer.
 */
@Composable
private fun AlbumDetail(state: AppState, album: Album, onBack: () -> Unit) {
    // Back goes through onBack, so it runs the same exit as the back button instead of the default
    // back handling.
    BackHandler(true) { onBack() }
    BlockTabSwipe()
    val scope = rememberCoroutineScope()
    // Held as the state object, not only as a delegate, so the grid helper can set the opened
    // media id.
    val viewerIdState = remember { mutableStateOf<String?>(null) }
    var viewerId by viewerIdState
    var renaming by remember { mutableStateOf(false) }
    // Kept as the state object so the hide-after-seen handler can open the subscription modal.
    val showSubsState = remember { mutableStateOf(false) }
    var showSubs by showSubsState
    if (showSubs) {
        SubscriptionModal(state, {
            showSubs = false
        })
    }
    val vip by state.vip.collectAsState()
    val myRole by state.myRole.collectAsState()
    // Either VIP status or the PROMO role counts as promo for the toggle and grid handlers.
    val promo = vip || myRole == AppRole.PROMO
    // Local copies let drag reordering update the grid at once. Keyed by album id, so a different
    // album starts from its own lists.
    val photosOrderState = remember(album.id) { mutableStateOf(album.photos) }
    var photosOrder by photosOrderState
    val videosOrderState = remember(album.id) { mutableStateOf(album.videos) }
    var videosOrder by videosOrderState
    // When the album's lists change, the local order is replaced, so any unsaved drag order is
    // dropped.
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
            }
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
            }
            // The album is deleted first, then the screen leaves, so nothing stays open on a
            // removed album.
            IconButton(onClick = {
                state.deleteAlbum(album.id)
                onBack()
            }) {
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
            Switch(
                checked = album.erotic,
                onCheckedChange = {
                    onEroticToggled(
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
        // The hide-after-seen row shows only when the album is private or erotic.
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
        Switch(
            checked = album.hideAfterSeen,
            onCheckedChange = {
                onHideAfterSeenToggled(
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
        // Scroll position is saved per album id, so each album keeps its own.
        val gridState = rememberSavedGridState("albums.detail." + album.id)
        val reorderState =
            rememberReorderableLazyGridState(gridState) { from, to ->
                // Grid item 0 is not media; photos follow it, then videos.
                val fi = from.index - 1
                // Same offset as the source index, so both indices count from the first photo.
                val ti = to.index - 1
                val pn = photosOrder.size
                // A move applies only when both ends fall in the same section. A drag from a photo
                // into the videos, or back, changes nothing.
                if (fi in photosOrder.indices && ti in photosOrder.indices
                ) {
                    photosOrder =
                        photosOrder.toMutableList().apply {
                            // removeAt runs first, and ti is the item's final place. For [a, b, c]
                            // with fi 0 and ti 2: removing gives [b, c], then inserting at 2 gives
                            // [b, c, a].
                            add(ti, removeAt(fi))
                        }
                } else {
                    // Video positions follow all photos. With 3 photos, grid index 5 gives fi 4
                    // and fv 1, the second video.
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
            albumDetailGridItems(
                scope, album, state, photosOrderState, reorderState,
                videosOrderState, promo, viewerIdState, this
            )
        }
    }
    // Copied to a local so the null check smart-casts. A delegated var cannot be smart-cast.
    val vStart = viewerId
    if (vStart != null) {
        MediaViewer(
                media = album.toChatMedia(),
                startId = vStart,
                onClose = {
                    viewerId = null
                },
                loadFull = { state.loadOwnAlbumPhoto(it) },
                loadVideo = { state.loadOwnAlbumPhoto(it) }
            )
    }
    if (renaming) {
        // Remembered inside the if, so this state is dropped when the dialog closes. Each opening
        // starts again from the current name.
        val focus = remember { FocusRequester() }
        // The whole name starts selected, so typing replaces it.
        var input by remember {
            mutableStateOf(
                TextFieldValue(
                    album.name,
                    TextRange(0, album.name.length)
                )
            )
        }
        // Keyed on Unit, so focus is requested once each time the dialog appears.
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
                    Text("")
                }
            },
            dismissButton = {
                TextButton(onClick = {
                    renaming = false
                }) { Text("") }
            },
            title = {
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
