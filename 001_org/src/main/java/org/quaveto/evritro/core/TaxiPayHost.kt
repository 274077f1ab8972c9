package org.quaveto.evritro.core

/**
 * Payment capability supplied by the host app; null when the host provides none.
 */
object TaxiPayHost {
    /**
     * Charge `amount` and report the outcome through `reply` (true on success).
     */
    var pay: ((amount: String, reply: (Boolean) -> Unit) -> Unit)? = null
}
