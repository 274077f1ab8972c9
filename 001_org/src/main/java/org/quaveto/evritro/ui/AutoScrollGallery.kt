/*
 * Runs an endless loop that auto-advances a photo pager every two seconds, unless a scroll is
 * under way or the pause timestamp still lies ahead.
 */
package org.quaveto.evritro.ui

import androidx.compose.animation.core.tween
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay
import org.quaveto.evritro.core.Profile
import org.quaveto.evritro.core.nowMillis

internal suspend fun autoScrollGallery(
    mediaCount: Int, photoPager: PagerState, galleryPauseUntil: MutableState<Long>,
    profile: MutableState<Profile?>,
) {
    // With zero or one page there is nothing to cycle to, so the loop never starts.
    if (mediaCount <= 1) return
    while (true) {
        delay(2000)
        if (photoPager.isScrollInProgress) continue
        if (nowMillis() < galleryPauseUntil.value)
            continue
        // Advance to the next page whose photo bytes are loaded; pages past
        // the end of the photo list always qualify.
        val ph = profile.value?.photos.orEmpty()
        // With mediaCount 4 and currentPage 2, the candidates are 3, 0, 1 in that order; the
        // current page itself is never chosen.
        val next = (1 until mediaCount).asSequence()
            .map { (photoPager.currentPage + it) % mediaCount }
            .firstOrNull { idx -> idx >= ph.size || ph.getOrNull(idx)?.bytes?.isNotEmpty() == true }
        if (next != null) photoPager.animateScrollToPage(next, animationSpec = tween(500))
    }
}
