package org.quaveto.evritro.ui

import androidx.compose.runtime.MutableState
import org.quaveto.evritro.core.Photo

/** Moves [ph] to the front of the photo list, making it the main photo. */
internal class PromotePhoto(
    private val ph: Photo,
    private val photosDelegate: MutableState<List<Photo>>,
) : () -> Unit {
    override fun invoke() {
        // Minus drops only the first equal entry; a photo not in the list is still prepended,
        // growing it.
        photosDelegate.value = listOf(ph) + (photosDelegate.value - ph)
    }
}
