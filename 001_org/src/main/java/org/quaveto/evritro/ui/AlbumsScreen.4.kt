package org.quaveto.evritro.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.jetbrains.compose.ui.tooling.preview.Preview
import org.quaveto.evritro.core.Album
import org.quaveto.evritro.ui.components.BytesImage
import org.quaveto.evritro.ui.preview.PsPreview
import org.quaveto.evritro.ui.theme.PsColors

/**
 * Square thumbnail tile with a centred play icon for video and a corner button to remove the item.
 */
@Composable
private fun AlbumMediaTile(
    thumb: ByteArray,
    isVideo: Boolean,
    onClick: () -> Unit,
    onRemove: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The clip comes before background and clickable so the fill and the press ripple keep the
    // 10.dp rounded corners; the border repeats the same shape.
    Box(
        modifier
            .aspectRatio(1f)
            .clip(RoundedCornerShape(10.dp))
            .background(PsColors.chipBg)
            .border(2.dp, PsColors.frame, RoundedCornerShape(10.dp))
            .clickable(onClick = onClick)
    ) {
        // Crop fills the square tile without letterbox bars, cutting off overflow instead.
        BytesImage(thumb, Modifier.fillMaxSize(), ContentScale.Crop)
        if (isVideo) Icon(
            Icons.Rounded.PlayArrow, null, Modifier
                .size(36.dp)
                .align(Alignment.Center), Color.White
        )
        // Drawn after the tile content, so this close button sits on top and takes its own taps; a
        // tap here calls onRemove, not the tile's onClick.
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

// ── preview (fake data) ─────────────────────────────────────────
@Preview
@Composable
private fun AlbumsScreenPreview() {
    PsPreview {
        // remember keeps the list across recompositions, and being a state list, removals trigger
        // a redraw.
        val albums = remember {
            mutableStateListOf(
                Album(
                    "alb1",
                    "Summer trip",
                    listOf("p1"),
                    emptyList()
                ), Album("alb2", "Work stuff", listOf("p2a", "p2b"), emptyList())
            )
        }
        // Starts as "alb1", the id of the first sample album.
        val openId = remember { mutableStateOf("alb1") }
        Column(
            Modifier
                .fillMaxSize()
                .background(PsColors.ground)
        ) {
            Text(
                "albums",
                fontSize = 22.sp,
                color = PsColors.fg,
                modifier = Modifier.padding(horizontal = 16.dp)
            )
            AlbumsContent(
                albums = albums,
                openId = openId,
                showNew = mutableStateOf(false),
                story = { _ -> null },
                onView = {},
                onRemove = { s, _ -> albums.remove(s) },
                onClearAll = { albums.removeAll { false } },
                onSetPasscode = { _, _ -> true },
                onMarkShared = { _, _ -> }
            )
        }
    }
}
