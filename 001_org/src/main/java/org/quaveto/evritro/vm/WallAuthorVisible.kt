package org.quaveto.evritro.vm

import org.quaveto.evritro.core.ChatMsg
import org.quaveto.evritro.core.isDisplayable

// Is [post]'s writer one we may show? Our own posts always are; anyone else
// only when their profile is known, displayable, not deleted and not
// spam-hidden.
fun AppState.wallAuthorVisible(post: ChatMsg): Boolean {
    // Our own posts skip the profile checks, so they show even without a cached profile.
    if (isMe(post.from)) return true
    // An unknown author is hidden.
    val profile = profiles.value[post.from] ?: return false
    return isDisplayable(profile) && !profile.deleted && post.from !in spamHidden.value
}
