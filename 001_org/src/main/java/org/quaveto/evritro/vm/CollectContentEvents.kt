/*
 * Suspends while collecting content provider events, handing each to this state's content
 * collector.
 */
package org.quaveto.evritro.vm

internal suspend fun AppState.collectContentEvents() {
    contentProvider.events.collect(contentEventCollector(this))
}
