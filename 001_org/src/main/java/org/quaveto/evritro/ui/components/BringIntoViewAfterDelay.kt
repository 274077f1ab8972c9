/*
 * Suspends 350 ms, then requests bringing the target into view.
 */
package org.quaveto.evritro.ui.components

import androidx.compose.foundation.relocation.BringIntoViewRequester
import kotlinx.coroutines.delay

internal suspend fun bringIntoViewAfterDelay(bringIntoView: BringIntoViewRequester) {
    delay(350)
    // Any thrown failure is discarded.
    runCatching { bringIntoView.bringIntoView() }
}
