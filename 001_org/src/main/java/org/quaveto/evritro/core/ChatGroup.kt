package org.quaveto.evritro.core

/**
 * Represents a discrete chat group.
 *
 * A chat group is defined by a [code] and a user-facing [label].
 *
 * @property code Canonical identifier for this group.
 * @property label Human-readable name for the group.
 */
data class ChatGroup(
    val code: String,
    val label: String
)
