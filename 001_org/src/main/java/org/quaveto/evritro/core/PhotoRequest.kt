/*
 * Serializable Envelope message that asks for the photo identified by id.
 */
package org.quaveto.evritro.core

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("org.quaveto.evritro.core.Envelope.PhotoRequest")
data class PhotoRequest(val id: String) : Envelope
