/*
 * A no-argument callback object that, when invoked, stores the photo's id in the viewer state.
 */
package org.quaveto.evritro.ui

import androidx.compose.runtime.MutableState

import org.quaveto.evritro.core.Photo

private class ViewerIdClick(private val ph: Photo, private val viewerId: MutableState<String?>) :
    () -> Unit {
    override fun invoke() {
        viewerId.value = ph.id
    }
}
