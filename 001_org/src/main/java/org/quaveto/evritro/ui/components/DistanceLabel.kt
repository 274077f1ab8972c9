/*
 * Formats kilometres by truncating: 0.4567 gives 456 m, 4.37 gives 4.3 km.
 */
package org.quaveto.evritro.ui.components

fun distanceLabel(km: Double): String = when {
    km < 1.0 -> "${(km * 1000).toInt()} m"
    km < 10.0 -> "${(km * 10).toInt() / 10.0} km"
    else -> "${km.toInt()} km"
}
