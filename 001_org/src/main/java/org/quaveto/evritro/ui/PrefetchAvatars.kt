package org.quaveto.evritro.ui

import androidx.compose.runtime.State
import coil3.PlatformContext
import org.quaveto.evritro.core.Profile
import org.quaveto.evritro.core.getAvatarBytes
import org.quaveto.evritro.p2p.NearbyUser

/** Warms the image cache with the avatars of at most the first 40 shown users. */
internal suspend fun prefetchAvatars(
    platformContext: PlatformContext,
    shown: List<NearbyUser>,
    profiles: State<Map<String, Profile>>,
) {
    // Users with no profile, or whose profile yields no avatar bytes, are dropped, so fewer than
    // 40 may be warmed.
    val avatars = shown.take(40).mapNotNull { user ->
        profiles.value[user.announce.nodeId]?.let { getAvatarBytes(it) }
    }
    warmImages(platformContext, avatars)
}
