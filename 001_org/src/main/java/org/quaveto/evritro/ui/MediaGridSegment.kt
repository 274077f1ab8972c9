/*
 * Lays out a group of chat messages as a media grid of at most four tiles in rows of two, then the
 * last message's timestamp aligned to the end. Click handlers and the optional byte loaders pass
 * straight through to each tile.
 */
package org.quaveto.evritro.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import org.jetbrains.compose.ui.tooling.preview.Preview
import org.quaveto.evritro.core.ChatMsg
import org.quaveto.evritro.core.Photo
import org.quaveto.evritro.core.VideoClip
import org.quaveto.evritro.ui.preview.PsPreview
import org.quaveto.evritro.vm.MsgStatus

@Composable
fun MediaGridSegment(
    msgs: List<ChatMsg>,
    mine: Boolean,
    status: MsgStatus?,
    onImageClick: (Photo) -> Unit,
    onVideoClick: (VideoClip) -> Unit,
    loadImageBytes: (suspend (String) -> ByteArray?)? = null,
    loadVideoThumbs: (suspend (String) -> List<ByteArray>?)? = null,
) {
    val visible = msgs.take(4)
    // For example, six messages give four visible tiles and an overflow of 2, which the fourth
    // tile receives as its hidden count.
    val overflow = msgs.size - visible.size
    // A lone message gets a 224 dp tile; any larger group uses 130 dp tiles.
    val single = msgs.size == 1

    Column(verticalArrangement = Arrangement.spacedBy(3.dp)) {
        visible.chunked(2).forEachIndexed { rowIdx, row ->
            Row(
                horizontalArrangement = Arrangement.spacedBy(3.dp),
                verticalAlignment = Alignment.Top
            ) {
                // rowIdx * 2 + colIdx recovers the tile's position in visible; for instance row 1,
                // column 1 is 3, the last index of four tiles.
                row.forEachIndexed { colIdx, m ->
                    val isLastTile = rowIdx * 2 + colIdx == visible.lastIndex
                    MediaTile(
                        m,
                        if (single) 224.dp else 130.dp,
                        onImageClick,
                        onVideoClick,
                        if (isLastTile && overflow > 0) overflow else 0,
                        loadImageBytes,
                        loadVideoThumbs,
                    )
                }
            }
        }
        // msgs must be non-empty, since last() throws NoSuchElementException on an empty list.
        TimeStamp(msgs.last().ts, mine, status, Modifier.align(Alignment.End))
    }
}

@Preview
@Composable
private fun MediaGridSegmentPreview() = PsPreview {
}
