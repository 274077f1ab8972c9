package org.quaveto.evritro.ui.preview

import org.quaveto.evritro.location.GeoPoint
import org.quaveto.evritro.location.LocationProvider

/** A fixed coordinate for preview screens. */
object PreviewLocation : LocationProvider {
    /**
     * Always returns the same point, with no permission or fix needed.
     */
    override suspend fun current() = GeoPoint(lat = 50.0870, lng = 14.4210)
}
