/*
 * Draws one photo from its raw bytes as a square tile of a fixed size that reports taps by photo
 * id.
 */
package org.quaveto.evritro.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.Dp
import org.quaveto.evritro.core.Photo
import org.quaveto.evritro.ui.theme.PsColors

/** A square thumbnail of [photo]; a tap hands its id to [onPhotoClick]. */
@Composable
fun PsMedia(photo: Photo, imageSize: Dp, onPhotoClick: (String) -> Unit) {
    // Clip comes before background and clickable, so both the fill and the touch ripple keep the
    // rounded corners. The Int 10 is a percent, so the corners scale with imageSize.
    BytesImage(
        photo.bytes,
        Modifier.size(imageSize).clip(RoundedCornerShape(10)).background(PsColors.tileBg)
            .clickable { onPhotoClick(photo.id) },
        ContentScale.Crop,
    )
}
