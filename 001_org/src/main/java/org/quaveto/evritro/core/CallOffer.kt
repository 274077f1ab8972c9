/*
 * Serializable Envelope carrying SDP text, a multichat flag that defaults to false, and an
 * optional title.
 */
package org.quaveto.evritro.core

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable @SerialName("org.quaveto.evritro.core.Envelope.CallOffer")
data class CallOffer(
    val sdp: String,
    val multichat: Boolean = false,
    val title: String? = null,
) : Envelope
