package org.quaveto.evritro.core

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Vlákno účtu doručené na dotaz — a množina jeho duší, co jsou právě online.
 */
@Serializable
@SerialName("org.quaveto.evritro.core.Envelope.TimelineResponse")
data class TimelineResponse(
    val posts: List<ChatMsg>,
    val present: List<String> = emptyList(),
) : Envelope
