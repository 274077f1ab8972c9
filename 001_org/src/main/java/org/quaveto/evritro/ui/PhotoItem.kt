/*
 * Renders one photo as a 76 dp rounded tile that crops the photo bytes to fill it, outlines it
 * when it is the main photo, and makes it draggable on long press within a reorderable list. Both
 * actions write to the shared photosDelegate state: a tap assigns a list with this photo moved to
 * the front via PromotePhoto, and the corner button assigns a list without it via RemovePhoto.
 * Each assignment replaces the list value, so composables reading it recompose.
 */
package org.quaveto.evritro.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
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
import org.quaveto.evritro.core.Photo
import org.quaveto.evritro.ui.components.BytesImage
import org.quaveto.evritro.ui.theme.PsColors
import sh.calvin.reorderable.ReorderableCollectionItemScope

/**
 * A reorderable photo thumbnail. Tapping it makes it the main photo; the
 * corner button removes it when more than one photo is present.
 */
internal class PhotoItem(
    private val isMain: Boolean,
    private val photosDelegate: MutableState<List<Photo>>,
    private val ph: Photo,
) {
    /**
     * Declared as an extension on ReorderableCollectionItemScope so that longPressDraggableHandle
     * is in scope, which means it can only be invoked from inside a reorderable item.
     */
    @Composable
    operator fun ReorderableCollectionItemScope.invoke(
        isDragging: Boolean,
    ) {
        // The tap handler is remembered with photosDelegate and ph as keys, so recompositions
        // reuse one PromotePhoto until either key changes.
        Box(
            modifier = Modifier
                .size(76.dp)
                .clip(RoundedCornerShape(10.dp))
                .background(PsColors.surfaceDark)
                .then(
                    if (isMain) Modifier.border(
                        2.dp,
                        PsColors.online,
                        RoundedCornerShape(10.dp)
                    ) else Modifier,
                )
                .longPressDraggableHandle()
                .clickable(onClick = remember(photosDelegate, ph) { PromotePhoto(ph, photosDelegate) }),
            contentAlignment = Alignment.TopStart,
        ) {
            BytesImage(
                bytes = ph.bytes,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
            // Reading the list size here subscribes this tile to the state; with a single photo
            // the button is hidden, so a tile cannot remove the last photo.
            if (photosDelegate.value.size > 1) {
                Box(
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(4.dp)
                        .size(22.dp)
                        .clip(CircleShape)
                        .background(PsColors.scrim)
                        .clickable(onClick = remember(photosDelegate, ph) { RemovePhoto(ph, photosDelegate) }),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        "×",
                        color = Color.White,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center
                    )
                }
            }
        }
    }
}
