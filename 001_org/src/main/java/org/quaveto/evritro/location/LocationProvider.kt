package org.quaveto.evritro.location

/**
 * Zdroj aktuální polohy zařízení.
 */
interface LocationProvider {
    /** Jednorázové aktuální zjištění polohy; null, pokud není k dispozici. */
    suspend fun current(): GeoPoint?
}
