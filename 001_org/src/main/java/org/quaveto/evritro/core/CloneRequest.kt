/*
 * A fieldless clone request, serialized under a fixed name as an Envelope.
 */
package org.quaveto.evritro.core

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("org.quaveto.evritro.core.Envelope.CloneRequest")
data object CloneRequest : Envelope
