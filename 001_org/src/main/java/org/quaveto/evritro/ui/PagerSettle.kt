/*
 * Animates a pager to the page that a release velocity implies, clamped to valid page indices.
 */
package org.quaveto.evritro.ui

import androidx.compose.foundation.pager.PagerState

object PagerSettle {
    const val FLING_VELOCITY = 400f

    suspend fun settle(state: PagerState, forwardVelocity: Float) {
        val offset = state.currentPageOffsetFraction
        // Example: on page 3 with offset 0.2, velocity -500 stays on page 3, while velocity 500
        // moves to page 4.
        val target = when {
            forwardVelocity > FLING_VELOCITY ->
                if (offset >= 0f) state.currentPage + 1 else state.currentPage
            forwardVelocity < -FLING_VELOCITY ->
                if (offset <= 0f) state.currentPage - 1 else state.currentPage
            else -> state.currentPage
        }.coerceIn(0, (state.pageCount - 1).coerceAtLeast(0))
        state.animateScrollToPage(target)
    }
}
