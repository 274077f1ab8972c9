/*
 * Removes the first clip equal to the given one from a shared Compose list state by assigning a
 * new list.
 */
package org.quaveto.evritro.ui

import androidx.compose.runtime.MutableState
import org.quaveto.evritro.core.VideoClip

internal class RemoveVideoAction(
    private val clip: VideoClip,
    private val videos: MutableState<List<VideoClip>>,
) : () -> Unit {
    override fun invoke() {
        videos.value = videos.value - clip
    }
}
