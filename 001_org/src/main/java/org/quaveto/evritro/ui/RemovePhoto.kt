/*
 * Removes one photo from the shared list by assigning a new list value.
 */
package org.quaveto.evritro.ui

import androidx.compose.runtime.MutableState
import org.quaveto.evritro.core.Photo

/** Removes [ph] from the photo list. */
internal class RemovePhoto(
    private val ph: Photo,
    private val photosDelegate: MutableState<List<Photo>>,
) : () -> Unit {
    override fun invoke() {
        // Minus drops only the first equal element.
        photosDelegate.value = photosDelegate.value - ph
    }
}
