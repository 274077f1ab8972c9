package org.quaveto.evritro.cli.dto

import kotlinx.serialization.Serializable

/**
 * Serializable representation of a user.
 *
 * @property id user identifier
 * @property name display name
 * @property online whether the user is currently online
 * @property lastSeen timestamp of last activity
 * @property distanceKm distance from the current user in kilometers
 * @property age user age
 * @property prefs user preferences
 * @property lookingFor what the user is looking for
 * @property geohash location hash
 */
@Serializable
data class UserDto(
    val id: String,
    val name: String,
    val online: Boolean,
    val lastSeen: Long,
    val distanceKm: Double?,
    val age: Int?,
    val prefs: String?,
    val lookingFor: String?,
    val geohash: String
)
