/*
 * Points the media viewer at a tapped photo by storing its id in shared viewer state.
 */
package org.quaveto.evritro.ui

import androidx.compose.runtime.MutableState
import org.quaveto.evritro.core.Photo

internal class ViewerPhotoSelector(
    private val viewerMediaIdDelegate: MutableState<String?>,
) : (Photo) -> Unit {
    override fun invoke(ph: Photo) {
        viewerMediaIdDelegate.value = ph.id
    }
}
