/*
 * Serializable Envelope carrying a beforeTs timestamp and a page-size limit; its SerialName pins
 * the polymorphic type tag.
 */
package org.quaveto.evritro.core

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("org.quaveto.evritro.core.Envelope.PrivateTimelinePageRequest")
data class PrivateTimelinePageRequest(
    val beforeTs: Long,
    val limit: Int
) : Envelope
