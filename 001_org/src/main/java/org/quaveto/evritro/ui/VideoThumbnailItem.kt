/*
 * Draws one square, rounded tile for a video clip inside a reorderable collection item. The tile
 * shows the clip's first thumbnail frame, cropped, with a centred play icon. A long press anywhere
 * on the tile starts dragging it. A tap on the small round badge in the top-right corner runs
 * RemoveVideoAction, which writes a shorter list back into the shared videos state.
 */
package org.quaveto.evritro.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.quaveto.evritro.core.VideoClip
import org.quaveto.evritro.ui.components.BytesImage
import org.quaveto.evritro.ui.theme.PsColors
import sh.calvin.reorderable.ReorderableCollectionItemScope

/**
 * For a function type with a receiver, Kotlin passes the receiver to invoke as its first
 * parameter, so the item scope arrives as scope.
 */
private class VideoThumbnailItem(
    private val clip: VideoClip,
    private val videos: MutableState<List<VideoClip>>,
) : @Composable ReorderableCollectionItemScope.(Boolean) -> Unit {
    @Composable
    override fun invoke(
        scope: ReorderableCollectionItemScope,
        isDragging: Boolean,
    ) {
        // Clipping comes before the background so the dark fill is drawn with rounded corners.
        val border = Modifier
            .size(76.dp)
            .clip(RoundedCornerShape(10.dp))
            .background(PsColors.surfaceDark)

        // the whole thumbnail acts as the long-press drag handle
        val dragHandler = with(scope) { border.longPressDraggableHandle() }
        // The drag handle is applied to the outer box, so the image, the icon and the badge all
        // start a drag on long press.
        Box(
            dragHandler,
            contentAlignment = Alignment.TopStart,
        ) {
            // A clip with no frames passes null here.
            BytesImage(
                bytes = clip.thumbFrames.firstOrNull(),
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
            // The icon has no content description, so it only decorates the tile.
            Icon(
                Icons.Rounded.PlayArrow,
                null,
                modifier = Modifier
                    .size(28.dp)
                    .align(Alignment.Center),
                tint = Color.White,
            )

            // The action is keyed on videos and clip, so the same onClick instance is kept until
            // either one changes.
            val removeAction = remember(videos, clip) { RemoveVideoAction(clip, videos) }
            // The badge is declared last, so it is drawn over the image and icon, and it takes
            // taps while long presses still reach the outer drag handle.
            Box(
                Modifier
                    .align(Alignment.TopEnd)
                    .padding(4.dp)
                    .size(22.dp)
                    .clip(CircleShape)
                    .background(PsColors.scrim)
                    .clickable(onClick = removeAction),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    "×",
                    color = Color.White,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                )
            }
        }
    }
}
