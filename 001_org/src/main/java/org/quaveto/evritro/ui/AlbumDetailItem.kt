/*
 * Draws one square grid tile for an album, split into two equal tap areas. The left half launches
 * state.addAlbum(album) and the right half launches state.playAlbum(album), each in a coroutine on
 * the caller's scope. Both actions share the same album and state and need no call order.
 */
package org.quaveto.evritro.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import org.quaveto.evritro.core.Album
import org.quaveto.evritro.ui.icons.CameraGlyph
import org.quaveto.evritro.ui.theme.PsColors
import org.quaveto.evritro.vm.AppState

@Composable
internal fun LazyGridItemScope.AlbumDetailItem(
    scope: CoroutineScope,
    album: Album,
    state: AppState,
) {
    // Clip comes before background so the fill keeps the rounded corners, and the border then
    // draws the same 10dp outline on top.
    Row(
        Modifier
            .aspectRatio(1f)
            .clip(RoundedCornerShape(10.dp))
            .background(PsColors.tileBg)
            .border(2.dp, PsColors.frame, RoundedCornerShape(10.dp)),
        Arrangement.Start, Alignment.Top,
    ) {
        // The remember keys rebuild the lambda whenever scope, album or state changes, so a reused
        // tile never acts on an old album, yet recompositions with the same inputs keep one lambda
        // instance.
        val onAddAlbumToList: () -> Unit = remember(scope, album, state) {
            { scope.launch { state.addAlbum(album) } }
        }
        // With both columns at weight 1f, each takes half the row width, and fillMaxHeight makes
        // the full half clickable rather than just the icons.
        Column(
            Modifier
                .weight(1f)
                .fillMaxHeight()
                .clickable(onClick = onAddAlbumToList),
            Arrangement.Center, Alignment.CenterHorizontally,
        ) {
            CameraGlyph(color = Color.Gray)
            // A null content description leaves the icon with no spoken label.
            Icon(
                Icons.Rounded.Add,
                null,
                Modifier.size(18.dp),
                tint = Color.Gray,
            )
        }

        // Keyed the same way as the add action.
        val onPlayAlbum: () -> Unit = remember(scope, album, state) {

            {
                scope.launch { state.playAlbum(album) }
            }
        }

        Column(
            Modifier
                .weight(1f)
                .fillMaxHeight()
                .clickable(onClick = onPlayAlbum),
            Arrangement.Center, Alignment.CenterHorizontally,
        ) {
            // Play is drawn at 22dp, larger than the 18dp add icon beneath it.
            Icon(
                Icons.Rounded.PlayArrow,
                null,
                Modifier.size(22.dp),
                tint = Color.Gray,
            )
            Icon(
                Icons.Rounded.Add,
                null,
                Modifier.size(18.dp),
                tint = Color.Gray,
            )
        }
    }
}
