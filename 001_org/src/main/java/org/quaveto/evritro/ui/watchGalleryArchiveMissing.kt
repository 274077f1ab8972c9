/*
 * Watches the gallery-archive-missing flag, and each time it turns true, resets it and shows an
 * error toast.
 */
package org.quaveto.evritro.ui

import org.quaveto.evritro.core.DeepLinks
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.gallery_archive_missing

private suspend fun watchGalleryArchiveMissing() {
    DeepLinks.galleryArchiveMissing.collect { missing ->
        if (missing) {
            // The flag is cleared before the toast, so it works as a one-shot signal, and a later
            // true shows the toast again.
            DeepLinks.galleryArchiveMissing.value = false
            AppToast.error(
                Res.string.gallery_archive_missing
            )
        }
    }
}
