/*
 * Delays publishing a value to a produceState scope until throttleMs have passed since the last
 * recorded emission.
 */
package org.quaveto.evritro.ui

import androidx.compose.runtime.ProduceStateScope
import kotlinx.coroutines.delay
import kotlin.jvm.internal.Ref
import org.quaveto.evritro.core.nowMillis

private suspend fun <T> emitThrottled(
    items: T,
    lastEmitMs: Ref.LongRef,
    throttleMs: Long,
    scope: ProduceStateScope<T>,
) {
    val earliest = lastEmitMs.element + throttleMs
    // With a last emission at 1000, a throttle of 400 and a current time of 1250, the wait is 150
    // ms. A zero or negative wait publishes at once.
    val wait = earliest - nowMillis()
    if (wait > 0L) delay(wait)
    lastEmitMs.element = nowMillis()
    scope.value = items
}
