/*
 * Renders one page of a photo pager. The instance holds the photo list and a shared viewer-id
 * state, and invoking it with a page index draws that photo cropped to fill the page. Tapping the
 * image writes the photo's id into that shared state.
 */
package org.quaveto.evritro.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import org.quaveto.evritro.core.Photo
import org.quaveto.evritro.ui.components.BytesImage

internal class BusinessProfilePhotoPage(
    private val photos: List<Photo>,
    private val viewerId: MutableState<String?>
) {
    @Composable
    operator fun invoke(pagerScope: PagerScope, page: Int) {
        // page must be a valid index into photos, or this throws.
        val photo = photos[page]
        BytesImage(
            bytes = photo.bytes,
            modifier = Modifier.fillMaxSize().clickable { viewerId.value = photo.id },
            contentScale = ContentScale.Crop
        )
    }
}
