package org.quaveto.evritro.ui.components

/**
 * Visits whose "business not verified" warning was already dismissed while the app runs, so
 * reopening the same business profile in that visit does not warn again.
 */
object BusinessUnverifiedSeen {
    val visits: MutableSet<String> = mutableSetOf()
}
