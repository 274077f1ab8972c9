package org.quaveto.evritro.core

import kotlinx.serialization.Serializable

/** Online presence beacon. */
@Serializable
data class Announce(
    val nodeId: String,
    val displayName: String,
    val loc: CoarseLocation,
    val age: Int? = null,
    val heightCm: Int? = null,
    val weightKg: Int? = null,
    val online: Boolean = true,
    val prefs: String? = null,
    val lookingFor: String? = null,
    val createdAt: Long = nowMillis(),
    val nowPlaying: String? = null,
    val nowPlayingUrl: String? = null,
    val discoId: String? = null,
    val profileHash: String? = null,
    val bye: Boolean = false,
    val deleted: Boolean = false,
    val ts: Long = 0L,
    val appVer: String? = null,
    val incognito: Boolean = false,
    val devId: String? = null,
    val devSig: String? = null,
    val poi: Boolean = false,
    val atPoi: String = "",
    val atPois: List<String> = emptyList<String>(),
    val profileKey: String? = null,
    val activeSince: Long = nowMillis(),
    val inMultichat: Boolean? = null,
    val hideLoc: Boolean? = null,
    val venue: String? = null,
    val bizLoc: String? = null,
    val driver: Boolean = false,
    val idle: Boolean = false,
    val relay: String? = null,
    val addrs: List<String> = emptyList(),
    val passive: Boolean = false,
    val demo: Boolean = false,
    val activeTs: Long = nowMillis(),
    val sig: String? = null
)
