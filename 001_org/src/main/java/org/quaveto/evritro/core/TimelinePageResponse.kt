package org.quaveto.evritro.core

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** One page of posts; `hasMore` says whether another page exists. */
@Serializable
@SerialName("org.quaveto.evritro.core.Envelope.TimelinePageResponse")
data class TimelinePageResponse(
    val posts: List<ChatMsg>,
    val hasMore: Boolean,
) : Envelope
