package org.quaveto.evritro.core

import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/**
 * A parked-profile record.
 *
 * [avatar] rides the record but NOT the serialized form.
 */
@Serializable
data class ParkedProfile(
    val key: String,
    val node: String,
    val pid: String = "",
    val name: String,
    val parkedAt: Long,
    val deleted: Boolean = false,
    @Transient val avatar: ByteArray? = null, // never serialized
)
