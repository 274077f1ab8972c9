package org.quaveto.evritro.core

import kotlinx.serialization.Serializable

/**
 * A staff member: the node, a display name, and the optional photo and
 * worker card.
 */
@Serializable
data class StaffMember(
    val node: String,
    val name: String = "",
    val photo: Photo? = null,
    val card: WorkerCard? = null,
)
