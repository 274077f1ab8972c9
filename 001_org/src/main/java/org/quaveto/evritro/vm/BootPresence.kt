/*
 * When not visible, it waits twenty minutes and then publishes presence with true.
 */
package org.quaveto.evritro.vm

import kotlinx.coroutines.delay
import kotlin.time.Duration.Companion.minutes

internal suspend fun AppState.bootPresence(isVisible: Boolean) {
    if (isVisible) return
    delay(20.minutes)
    publishPresence(true)
}
