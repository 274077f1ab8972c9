package org.quaveto.evritro.ui

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Lock
import androidx.compose.material.icons.rounded.LockOpen
import androidx.compose.material.icons.rounded.PhotoLibrary
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.quaveto.evritro.core.Album
import org.quaveto.evritro.ui.components.BytesImage
import org.quaveto.evritro.ui.components.formatDateTime
import org.quaveto.evritro.ui.theme.PsColors
import org.quaveto.evritro.vm.AppState

// One clickable album row: the album's cover, its name, date, item count and lock state.
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun AlbumRow(
    album: Album,
    state: AppState,
    onClick: () -> Unit,
    onLongClick: (() -> Unit)? = null
) {
    // Clickable comes before padding, so the padding is part of the touch area. A null onLongClick
    // means a long press has no action.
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
            // Keyed on the cover photo's id, so a different first photo resets the state. An empty
            // byte array counts as missing and triggers a load.
            val coverBytes = remember(coverPhotoId) {
                mutableStateOf(
                    album.photos.firstOrNull()?.bytes?.takeIf { it.isNotEmpty() })
            }
            // Runs again only when the cover id changes. A null result leaves the state null, so
            // the cover falls back to the first video's first thumb frame.
            LaunchedEffect(coverPhotoId) {
                if (coverBytes.value == null && coverPhotoId != null)
                    // Skipped when bytes were already present, so an already-loaded cover never
                    // triggers a load.
                    coverBytes.value = state.loadOwnAlbumPhoto(coverPhotoId)
            }
            val cover = coverBytes.value
                ?: album.videos.firstOrNull()?.thumbFrames?.firstOrNull()
            BytesImage(cover, Modifier.fillMaxSize(), ContentScale.Crop) {
                Icon(Icons.Rounded.PhotoLibrary, null, tint = PsColors.textMuted)
            }
        }
        Spacer(Modifier.width(12.dp))
        // Takes the width left after the 54dp cover and the 12dp gap. The inner weighted Column
        // keeps the count and lock pinned right while a long name ellipsizes.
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
            // Photos and videos together, e.g. 3 photos and 2 videos shows "5".
            Text(
                "${album.photos.size + album.videos.size}",
                color = PsColors.textMuted, fontSize = 11.sp
            )
            Spacer(Modifier.width(8.dp))
            // The erotic flag alone picks both the icon and the amber tint.
            Icon(
                if (album.erotic) Icons.Rounded.Lock else Icons.Rounded.LockOpen,
                null,
                Modifier.size(16.dp),
                tint = if (album.erotic) amber else PsColors.textMuted
            )
        }
    }
}
