/*
 * Stores a location only as a serializable geohash string.
 */
package org.quaveto.evritro.core

import kotlinx.serialization.Serializable

@Serializable
data class CoarseLocation(val geohash : String)
