/*
 * A Compose preview renders the albums screen from two in-memory albums, with the first one
 * opened, under a title and on the ground-coloured background. The list and the open id are
 * remembered state that the AlbumsContent callbacks read and change, so removing or clearing
 * albums in the preview redraws it.
 */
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

// ── preview (fake data) ─────────────────────────────────────────
@Preview
@Composable
private fun AlbumsScreenPreview() {
    PsPreview {
        // remember keeps one list across recompositions, and mutableStateListOf makes removals and
        // clears trigger a redraw; "alb1" holds one item id and "alb2" holds two.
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
        // Starting at "alb1" shows the first album open; remember keeps the id across
        // recompositions.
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
            // story gives null for every id, and onSetPasscode always reports true. onRemove drops
            // its first argument from the list and onClearAll empties it, both of which recompose.
            // onView and onMarkShared do nothing.
            AlbumsContent(
                albums = albums,
                openId = openId,
                showNew = mutableStateOf(false),
                story = { _ -> null },
                onView = {},
                onRemove = { s, _ -> albums.remove(s) },
                onClearAll = { albums.clear() },
                onSetPasscode = { _, _ -> true },
                onMarkShared = { _, _ -> }
            )
        }
    }
}
