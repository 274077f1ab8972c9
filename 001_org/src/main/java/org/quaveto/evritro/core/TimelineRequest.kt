package org.quaveto.evritro.core

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Request for a timeline page. [have] lists the entries the caller already
 * holds; empty by default.
 */
@Serializable
@SerialName("org.quaveto.evritro.core.Envelope.TimelineRequest")
data class TimelineRequest(val have: List<String> = emptyList()) : Envelope
