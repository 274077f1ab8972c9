package org.quaveto.evritro.ui

/** Taxi feed lifecycle buckets shown in the Taxi screen's internal sub-tabs. */
internal object TaxiSub {
    /**
     * Values match positions in taxiSubTabs; keep both in the same order.
     */
    const val ORDER = 0 // just-requested rides — no driver accepted yet
    const val SUCCESS = 1 // accepted by a car
    const val CANCELLED = 2 // closed
    const val EXPIRED = 3 // auto-closed after 30 min without a car
}
