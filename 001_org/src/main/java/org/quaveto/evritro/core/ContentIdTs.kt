/*
 * Serializable pair of a content id and its timestamp, both required.
 */
package org.quaveto.evritro.core

import kotlinx.serialization.Serializable

@Serializable
data class ContentIdTs(
    val id: String,
    val ts: Long
)
