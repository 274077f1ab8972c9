/*
 * Wraps AppState's content-event delivery as a suspend callable that takes one QueuedEvent.
 */
package org.quaveto.evritro.vm

import org.quaveto.evritro.provider.EventResult
import org.quaveto.evritro.provider.QueuedEvent

/** Forwards a queued content event to [AppState.deliverContentEvent]. */
internal class ContentEventDelivery(private val appState: AppState) {
    /**
     * Nothing is caught or altered here, so AppState's result or exception goes straight back.
     */
    suspend operator fun invoke(event: QueuedEvent): EventResult {
        return appState.deliverContentEvent(event)
    }
}
