/*
 * Declares an Envelope variant wrapping one Profile, serialized under a fixed type name.
 */
package org.quaveto.evritro.core

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable @SerialName("org.quaveto.evritro.core.Envelope.ProfileResponse")
data class ProfileResponse(val profile: Profile) : Envelope
