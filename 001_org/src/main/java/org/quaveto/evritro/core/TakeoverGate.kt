package org.quaveto.evritro.core

/**
 * Host-assigned hooks for the takeover flow.
 *
 * Every hook is optional; an unassigned hook stays null.
 */
object TakeoverGate {
    /**
     * handle suspends while it picks a TakeoverMode for an ask; confirmed and failed take that
     * same ask type, with the chosen mode or the thrown error.
     */
    var handle: (suspend (TakeoverAsk) -> TakeoverMode)? = null
    var isLinked: ((String) -> Boolean)? = null
    var confirmed: (suspend (TakeoverAsk, TakeoverMode) -> Unit)? = null
    var claimed: (suspend (String, String, DeviceKind?) -> Boolean)? = null
    var progress: ((Float) -> Unit)? = null
    var failed: ((TakeoverAsk, Throwable) -> Unit)? = null
    /** Supplies this device's profile hash, when the host provides one. */
    var myProfileHash: (() -> String)? = null

    /** Notified with the chosen [TakeoverMode]. */
    var modeChosen: ((TakeoverMode) -> Unit)? = null

    /** Run before a transfer; its result tells whether the transfer may go on. */
    var backupBeforeTransfer: (suspend () -> Boolean)? = null
}
