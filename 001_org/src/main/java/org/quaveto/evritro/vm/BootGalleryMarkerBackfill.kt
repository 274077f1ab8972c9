package org.quaveto.evritro.vm

import org.quaveto.evritro.core.backfillGalleryMarkers

/**
 * Galerie: doplnit chybějící značku id ve složkách galerie na startu.
 */
class BootGalleryMarkerBackfill {
    suspend operator fun invoke() {
        try {
            val doplneno = backfillGalleryMarkers()
            // Logs only when something was filled; a count of 0 stays silent.
            if (doplneno > 0) println("galerie: doplněna značka id v $doplneno složkách")
        } catch (t: Throwable) {
            println("galerie: doplnění značek selhalo — ${t.message}")
        }
    }
}
