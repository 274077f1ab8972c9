package org.quaveto.evritro.vm

import org.quaveto.evritro.core.ChatMsg
import org.quaveto.evritro.core.avatarBytes

// ---------------------------------------------------------------------------
// wall-post author presentation
//
// Posts made as a business show the author's business name and cover;
// other posts use the author's profile.
// ---------------------------------------------------------------------------
// The business post name, or null when the post isn't a business post or the
// business has no non-blank name.
fun AppState.businessPostName(post: ChatMsg): String? =
    if (post.asBusiness)
        /**
         * Blank business names count as absent, so callers fall back to the personal name.
         */
        profiles.value[post.from]?.business?.name?.takeIf { it.isNotBlank() }
    else null
// The avatar to show on a wall post: the business cover for business posts,
// falling back to the author's avatar.
fun AppState.postAvatar(post: ChatMsg): ByteArray? {
    // With no known profile there is no avatar, business post or not.
    val profile = profiles.value[post.from] ?: return null
    return if (post.asBusiness)
        // An empty cover counts as no cover and falls back to the personal avatar.
        profile.business?.cover?.bytes?.takeIf { it.isNotEmpty() } ?: profile.avatarBytes
    else
        profile.avatarBytes
}
