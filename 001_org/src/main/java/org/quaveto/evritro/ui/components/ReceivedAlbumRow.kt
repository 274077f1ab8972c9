/*
 * Draws one row of a received-album list from the shared AppState. It reads the profile map as
 * Compose state and asks the state to load the sender's profile, so the row redraws once that
 * profile arrives. Until then, name and avatar fall back to other values, and the cover tile falls
 * back from photo to video frame. A tap on the row opens the album, while a tap on the avatar tile
 * or the name opens the sender. A long press anywhere calls the same onLongClick.
 */
package org.quaveto.evritro.ui.components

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
import androidx.compose.material.icons.rounded.Person
import androidx.compose.material.icons.rounded.PhotoAlbum
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.jetbrains.compose.resources.stringResource
import org.jetbrains.compose.ui.tooling.preview.Preview
import org.quaveto.evritro.core.avatarBytes
import org.quaveto.evritro.ui.preview.PsPreview
import org.quaveto.evritro.ui.theme.PsColors
import org.quaveto.evritro.vm.AppState
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.unknown_user

/**
 * Compact "received album" row: sender avatar, sender name, receive time,
 * album name and an album cover tile (first photo, or the first video's
 * first thumbnail frame).
 */
@Composable
fun ReceivedAlbumRow(
    state: AppState,
    item: AppState.ReceivedAlbum,
    onOpenSender: () -> Unit,
    onOpenAlbum: () -> Unit,
    onLongClick: () -> Unit
) {
    // collectAsState subscribes this row to the profile map, so a profile added later by
    // ensureProfile triggers recomposition and replaces the fallback name and icon.
    val profiles by state.profiles.collectAsState()
    val unknown = stringResource(Res.string.unknown_user)
    val sender = profiles[item.from]
    // Keyed on item.from, so the load request runs when the row enters composition and again only
    // if the row is shown for a different sender, not on every recomposition.
    LaunchedEffect(item.from) { state.ensureProfile(item.from) }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .combinedClickable(onClick = onOpenAlbum, onLongClick = onLongClick)
            .padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // This tile declares its own combinedClickable inside the row's. A tap here goes to
        // onOpenSender rather than onOpenAlbum. onLongClick is passed again so a long press acts
        // the same everywhere in the row.
        Box(
            modifier = Modifier
                .size(54.dp)
                .clip(RoundedCornerShape(10.dp))
                .background(PsColors.tileBg)
                .border(1.5.dp, PsColors.frame, RoundedCornerShape(10.dp))
                .combinedClickable(onClick = onOpenSender, onLongClick = onLongClick),
            contentAlignment = Alignment.Center
        ) {
            BytesImage(sender?.avatarBytes, Modifier.fillMaxSize(), ContentScale.Crop) {
                Icon(Icons.Rounded.Person, contentDescription = null, tint = PsColors.textSecondary)
            }
        }
        Spacer(Modifier.width(12.dp))
        // weight(1f) gives the text column all width left between the two 54.dp tiles and spacers,
        // which is what lets the ellipsis overflow cut long names.
        Column(Modifier.weight(1f)) {
            // The name comes from a chain. It uses a non-blank profile displayName, else peerName,
            // else the first 10 characters of the id, else the unknown-user string when the id is
            // blank. For example, with no profile, no peer name and id "abcdef0123456789", the
            // text is "abcdef0123".
            Text(
                sender?.displayName?.takeIf { it.isNotBlank() }
                    ?: state.peerName(item.from)
                    ?: item.from.take(10).ifBlank { unknown },
                color = Color.White, fontWeight = FontWeight.Bold, fontSize = 16.sp,
                lineHeight = 20.sp, maxLines = 1, overflow = TextOverflow.Ellipsis,
                modifier = Modifier.combinedClickable(onClick = onOpenSender, onLongClick = onLongClick)
            )
            Text(
                formatDateTime(item.ts), color = PsColors.textSecondary, fontSize = 12.sp, lineHeight = 16.sp,
                maxLines = 1
            )
            Text(
                item.album.name,
                color = PsColors.textSecondary, fontSize = 12.sp, lineHeight = 16.sp,
                maxLines = 1, overflow = TextOverflow.Ellipsis
            )
        }
        Spacer(Modifier.width(8.dp))
        // The cover tile has the same shape as the avatar tile. Its border takes PsColors.danger
        // when album.erotic is true and PsColors.frame otherwise.
        Box(
            modifier = Modifier
                .size(54.dp)
                .clip(RoundedCornerShape(10.dp))
                .background(PsColors.tileBg)
                .border(
                    1.5.dp,
                    if (item.album.erotic) PsColors.danger else PsColors.frame,
                    RoundedCornerShape(10.dp)
                ),
            contentAlignment = Alignment.Center
        ) {
            // Only the first photo is checked, and empty bytes count as missing. In that case the
            // cover falls to the first video's first thumbnail frame. With no photos, no videos or
            // no frames, cover is null.
            val cover = item.album.photos.firstOrNull()?.bytes?.takeIf { it.isNotEmpty() }
                ?: item.album.videos.firstOrNull()?.thumbFrames?.firstOrNull()
            BytesImage(
                bytes = cover,
                modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop
            ) {
                Icon(Icons.Rounded.PhotoAlbum, contentDescription = null, tint = PsColors.textSecondary)
            }
        }
    }
}

@Preview
@Composable
private fun ReceivedAlbumRowPreview() = PsPreview {
    // Renders the row with the premium-flavor preview state, the sample rAlb item and callbacks
    // that do nothing.
    ReceivedAlbumRow(state = org.quaveto.evritro.ui.preview.previewAppState(productFlavor = org.quaveto.evritro.vm.AppState.ProductFlavor.Premium), item = org.quaveto.evritro.ui.preview.rAlb, onOpenSender = {}, onOpenAlbum = {}, onLongClick = {})
}
