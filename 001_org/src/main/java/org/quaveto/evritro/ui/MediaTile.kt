/*
 * Draws one chat message's media in a black square with 8 dp rounded corners. It shows the photo,
 * the video frames, or both stacked in the same box, and adds a half-dark "+N" layer on top when
 * overflow is positive. Photo bytes and video frames come from the message first and fall back to
 * the optional suspend loaders when missing. Remembered state is keyed on the media id, so a new
 * photo or clip starts fresh.
 */
package org.quaveto.evritro.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import org.jetbrains.compose.ui.tooling.preview.Preview
import org.quaveto.evritro.core.ChatMsg
import org.quaveto.evritro.core.Photo
import org.quaveto.evritro.core.VideoClip
import org.quaveto.evritro.ui.components.BytesImage
import org.quaveto.evritro.ui.preview.PsPreview

/**
 * One square tile of the media gallery showing an image or a cycling video thumbnail,
 * with an optional "+N" overflow shade.
 */
@Composable
fun MediaTile(
    msg: ChatMsg,
    size: Dp,
    onImageClick: (Photo) -> Unit,
    onVideoClick: (VideoClip) -> Unit,
    overflow: Int = 0,
    loadImageBytes: (suspend (String) -> ByteArray?)? = null,
    loadVideoThumbs: (suspend (String) -> List<ByteArray>?)? = null,
) {
    Box(
        Modifier
            .size(size)
            .clip(RoundedCornerShape(8.dp))
            .background(Color.Black)
    ) {
        // Empty embedded bytes count as missing, so the loader gets a chance to supply them.
        msg.image?.let { ph ->
            var bytes by remember(ph.id) { mutableStateOf(ph.bytes.takeIf { it.isNotEmpty() }) }
            LaunchedEffect(ph.id) {
                // If there is no loader or it returns null, bytes stays null and that null is
                // passed straight to BytesImage.
                if (bytes == null) bytes = loadImageBytes?.invoke(ph.id)
            }
            BytesImage(
                bytes,
                Modifier
                    .fillMaxSize()
                    .clickable { onImageClick(ph) },
                ContentScale.Crop,
            )
        }
        msg.video?.let { v ->
            var frame by remember(v.id) { mutableStateOf(0) }
            // Starts from the clip's embedded frames; the effect below only loads when this list
            // is empty.
            var frames by remember(v.id) { mutableStateOf(v.thumbFrames) }
            LaunchedEffect(v.id) {
                // A null loader or a null result becomes an empty list.
                if (frames.isEmpty()) frames = loadVideoThumbs?.invoke(v.id).orEmpty()
                // Cycles only with two or more frames, one step every 600 ms. For example, 3
                // frames show 0, 1, 2, 0. The loop stops when the effect is cancelled by a new id
                // or by leaving composition.
                while (frames.size > 1) {
                    delay(600); frame = (frame + 1) % frames.size
                }
            }
            Box(
                Modifier
                    .fillMaxSize()
                    .clickable { onVideoClick(v) },
                contentAlignment = Alignment.Center
            ) {
                // getOrNull passes null when there are no frames.
                BytesImage(
                    frames.getOrNull(frame),
                    Modifier.fillMaxSize(),
                    ContentScale.Crop,
                )
                Icon(
                    imageVector = Icons.Rounded.PlayArrow,
                    contentDescription = null,
                    modifier = Modifier.size(38.dp),
                    tint = Color.White
                )
            }
        }
        // Drawn after the media so the shade covers it; zero or negative overflow draws nothing.
        if (overflow > 0) {
            Box(
                Modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(alpha = 0.5f)), contentAlignment = Alignment.Center
            ) {
                Text(
                    "+$overflow",
                    color = Color.White,
                    fontSize = 26.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }
    }
}

/**
 * The preview body is empty, so it renders no tile.
 */
@Preview
@Composable
private fun MediaTilePreview() = PsPreview {
}
