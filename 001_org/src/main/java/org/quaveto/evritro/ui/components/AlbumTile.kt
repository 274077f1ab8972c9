/*
 * Draws a square, clickable album tile for a grid. The cover image fills the tile, lock icons sit
 * on top of it for erotic or hide-after-seen albums, and a dark strip along the bottom shows the
 * album name and the total count of photos and videos. The cover is chosen in this order: the
 * first photo's own bytes, then the bytes that loadCover returns for that photo's id, then the
 * first frame of the first video's thumbnail.
 */
package org.quaveto.evritro.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Lock
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.jetbrains.compose.ui.tooling.preview.Preview
import org.quaveto.evritro.core.Album
import org.quaveto.evritro.ui.preview.PsPreview
import org.quaveto.evritro.ui.theme.PsColors

/**
 * Size of the centred lock shown on erotic albums, twice the 16 dp corner lock.
 */
private const val EROTIC_LOCK_DP = 32

@Composable
fun AlbumTile(
    album: Album,
    onClick: () -> Unit,
    loadCover: (suspend (String) -> ByteArray?)? = null,
) = Box(
    Modifier
        .aspectRatio(1f)
        .clip(RoundedCornerShape(10.dp))
        .background(PsColors.tileBg)
        .border(2.dp, PsColors.frame, RoundedCornerShape(10.dp))
        .clickable(onClick = onClick)
) {
    val coverPhotoId = album.photos.firstOrNull()?.id
    // The state is keyed on coverPhotoId, so a new first photo resets the cover rather than
    // keeping the old one. takeIf treats an empty byte array as absent, which lets the effect
    // below load a cover for it.
    var cover by remember(coverPhotoId) {
        mutableStateOf(album.photos.firstOrNull()?.bytes?.takeIf { it.isNotEmpty() })
    }
    // Fetch the cover lazily when the first photo carries no bytes of its own.
    LaunchedEffect(coverPhotoId) {
        // Runs once for each coverPhotoId. If loadCover is null or returns null, cover stays null
        // and the video fallback below is used.
        if (cover == null && coverPhotoId != null) cover = loadCover?.invoke(coverPhotoId)
    }
    // For example, an album with no photos and one video has a null coverPhotoId, so nothing is
    // loaded and the video's first thumb frame is used. With no frames either, BytesImage gets
    // null.
    val coverBytes = cover ?: album.videos.firstOrNull()?.thumbFrames?.firstOrNull()

    // Crop fills the square and trims covers that are not square.
    BytesImage(bytes = coverBytes, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop) { }

    if (album.erotic) {
        Icon(
            Icons.Rounded.Lock,
            null,
            modifier = Modifier
                .size(EROTIC_LOCK_DP.dp)
                .align(Alignment.Center),
            tint = PsColors.online,
        )
    }

    // This corner lock does not depend on the erotic flag, so both locks can appear together.
    if (album.hideAfterSeen) {
        Icon(
            Icons.Rounded.Lock,
            null,
            modifier = Modifier
                .size(16.dp)
                .align(Alignment.TopEnd)
                .padding(2.dp),
            tint = Color.White,
        )
    }

    Row(
        Modifier
            .fillMaxWidth()
            .align(Alignment.BottomCenter)
            .background(Color.Black.copy(alpha = 0.55f))
            .padding(horizontal = 6.dp, vertical = 3.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives the name the leftover width, so a long name shortens with an ellipsis
        // and the count stays visible.
        Text(
            album.name,
            modifier = Modifier.weight(1f),
            color = Color.White,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        // Photos and videos are counted together, so 3 photos and 2 videos show "5".
        Text(
            "${album.photos.size + album.videos.size}",
            color = PsColors.textMuted,
            fontSize = 11.sp,
        )
    }
}

@Preview
@Composable
private fun AlbumTilePreview() {
    // The preview body is empty, so it renders no tile.
    PsPreview { }
}
