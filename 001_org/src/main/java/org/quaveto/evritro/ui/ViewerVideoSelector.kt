/*
 * Points the media viewer at a tapped clip by storing its id in shared viewer state.
 */
package org.quaveto.evritro.ui

import androidx.compose.runtime.MutableState
import org.quaveto.evritro.core.VideoClip

internal class ViewerVideoSelector(
    private val viewerMediaIdDelegate: MutableState<String?>,
) : (VideoClip) -> Unit {
    override fun invoke(v: VideoClip) {
        viewerMediaIdDelegate.value = v.id
    }
}
