/*
 * Opens the viewer on a video by writing its id into the shared viewerId state.
 */
package org.quaveto.evritro.ui

import androidx.compose.runtime.MutableState
import org.quaveto.evritro.core.VideoClip

internal class AlbumViewerSetter(
    private val v: VideoClip,
    private val viewerId: MutableState<String?>
) : () -> Unit {
    override
    fun invoke() {
        viewerId.value = v.id
    }
}
