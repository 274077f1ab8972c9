/*
 * Serializable Envelope returning a page of ChatMsg posts, with hasMore flagging further pages;
 * SerialName pins its type tag.
 */
package org.quaveto.evritro.core

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("org.quaveto.evritro.core.Envelope.PrivateTimelinePageResponse")
data class PrivateTimelinePageResponse(
    val posts: List<ChatMsg>,
    val hasMore: Boolean
) : Envelope
