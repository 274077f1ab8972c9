/*
 * Serializable content event record in which peer and payload are optional and default to null
 * when omitted.
 */
package org.quaveto.evritro.core

import kotlinx.serialization.Serializable

@Serializable
data class ContentEventRecord(
    val gid: String,
    val origin: String,
    val type: String,
    val peer: String? = null,
    val kind: String,
    val payload: String? = null,
    val ts: Long
)
