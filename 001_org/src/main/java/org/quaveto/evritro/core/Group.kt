/*
 * Serializable group record with an owner, a member list that is empty by default, an optional
 * photo and a timestamp.
 */
package org.quaveto.evritro.core

import kotlinx.serialization.Serializable

@Serializable
data class Group(
    val id: String,
    val name: String,
    val description: String = "",
    val photo: Photo? = null,
    val owner: String,
    val members: List<String> = emptyList(),
    val ts: Long,
)
