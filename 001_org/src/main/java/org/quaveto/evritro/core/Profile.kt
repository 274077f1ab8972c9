package org.quaveto.evritro.core

import kotlinx.serialization.Serializable

/** The user profile. */
@Serializable
data class Profile(
    val nodeId: String,
    val displayName: String,
    val bio: String = "",
    val age: Int? = null,
    val heightCm: Int? = null,
    val weightKg: Int? = null,
    val prefs: String? = null,
    val lookingFor: String? = null,
    /** Whether the bio is shown publicly. */
    val bioPublic: Boolean = false,
    val photos: List<Photo> = emptyList(),
    val videos: List<VideoClip> = emptyList(),
    /** VIP member flag. */
    val vip: Boolean = false,
    val plat: String? = null,
    val form: String? = null,
    val web3: Boolean = false,
    /** Hearts count. */
    val hearts: Int = 0,
    val tipOpen: Boolean = false,
    /** Demo profile flag. */
    val demo: Boolean = false,
    val socials: String? = null,
    val lang: String? = null,
    val stars: Int? = null,
    /** nodeIds this profile gave a heart to. */
    val heartsGiven: List<String>? = null,
    /** Other nodeIds linked to this profile. */
    val linkedIds: List<String> = emptyList(),
    /** The identity declared active (null = none declared). */
    val activeId: String? = null,
    val activeSince: Long = 0L,
    val pubKey: String? = null,
    val nodeSig: String? = null,
    val roleCert: String? = null,
    val business: BusinessInfo? = null,
    /** Tombstone flag: true marks a deleted account. */
    val deleted: Boolean = false,
    val changedAt: Long = 0L,
)
