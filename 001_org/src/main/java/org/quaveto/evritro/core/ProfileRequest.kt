/*
 * Declares a field-less Envelope variant, serialized under a fixed type name.
 */
package org.quaveto.evritro.core

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable @SerialName("org.quaveto.evritro.core.Envelope.ProfileRequest")
data object ProfileRequest : Envelope
