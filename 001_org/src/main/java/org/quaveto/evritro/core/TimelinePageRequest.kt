package org.quaveto.evritro.core

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// Request for a single timeline page ending at beforeTs, of size limit. Chunks the requester
// already holds are listed in `have`.
@Serializable
@SerialName("org.quaveto.evritro.core.Envelope.TimelinePageRequest")
data class TimelinePageRequest(
  val beforeTs: Long,
  val limit: Int,
  val have: List<String> = emptyList(),
) : Envelope
