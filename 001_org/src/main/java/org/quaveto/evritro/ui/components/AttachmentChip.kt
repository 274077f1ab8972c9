/*
 * Draws a 34dp rounded square chip for one draft attachment: it shows the first available
 * thumbnail bytes and overlays an icon that marks video or album attachments. The whole chip acts
 * as a remove button by calling onRemove when tapped. Two previews render the video and album
 * cases.
 */
package org.quaveto.evritro.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.PhotoLibrary
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import org.jetbrains.compose.ui.tooling.preview.Preview
import org.quaveto.evritro.core.Album
import org.quaveto.evritro.core.VideoClip
import org.quaveto.evritro.ui.chipBg
import org.quaveto.evritro.ui.preview.PsPreview

@Composable
fun AttachmentChip(att: DraftAttachment, onRemove: () -> Unit) {
    // First available preview: photo, video frame, album photo, then album video frame.
    val thumb = att.photo?.bytes
        ?: att.video?.thumbFrames?.firstOrNull()
        ?: att.album?.photos?.firstOrNull()?.bytes
        ?: att.album?.videos?.firstOrNull()?.thumbFrames?.firstOrNull()

    // Clipping comes before background and clickable, so the fill and the touch ripple both keep
    // the 8dp rounded corners.
    Box(
        modifier = Modifier
            .size(34.dp)
            .clip(RoundedCornerShape(8.dp))
            .background(chipBg)
            .clickable(onClick = onRemove),
        contentAlignment = Alignment.Center
    ) {
        // The image is laid down first so the overlay icon below draws on top of it.
        BytesImage(thumb, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)

        // The video check runs first, so an attachment holding both a video and an album shows
        // only the play icon; a photo-only attachment gets no overlay.
        when {
            att.video != null ->
                Icon(Icons.Rounded.PlayArrow, null,
                    modifier = Modifier.size(18.dp), tint = Color.White)
            att.album != null ->
                Icon(Icons.Rounded.PhotoLibrary, null,
                    modifier = Modifier.size(14.dp), tint = Color.White)
        }
    }
}

@Preview
@Composable
private fun AttachmentChipVideoPreview() {
    PsPreview {
        AttachmentChip(
            DraftAttachment(
                video = VideoClip(
                    id = "vid.mp4", bytes = ByteArray(0),
                )
            ),
            onRemove = {}
        )
    }
}

@Preview
@Composable
private fun AttachmentChipAlbumPreview() {
    // With empty photo and video lists every fallback in thumb yields null, so this preview checks
    // the chip with no thumbnail.
    PsPreview {
        AttachmentChip(
            DraftAttachment(
                album = Album(id = "album", name = "", photos = emptyList(), videos = emptyList(), ts = 0L)
            ),
            onRemove = {}
        )
    }
}
