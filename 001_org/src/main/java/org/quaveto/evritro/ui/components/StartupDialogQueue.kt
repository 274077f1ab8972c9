package org.quaveto.evritro.ui.components

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Priority arbitrator for the startup dialogs, so that only one of them is
 * shown at a time:
 *
 * - each dialog offers/retracts its want;
 * - the shown dialog is the highest-[StartupDialog.priority] wanted one;
 * - [lock]: once you actually interact with the shown dialog, it stays up
 *   until it's retracted, even if a higher-priority one is offered meanwhile.
 */
class StartupDialogQueue {
    private val pending = MutableStateFlow<Set<StartupDialog>>(emptySet())
    private val _current = MutableStateFlow<StartupDialog?>(null)
    val current: StateFlow<StartupDialog?> = _current.asStateFlow()
    private var locked: StartupDialog? = null

    /** Request [dialog]; shown when nothing is locked and it has the highest priority. */
    fun offer(dialog: StartupDialog) {
        // Repeated offers are no-ops and trigger no recompute.
        if (dialog in pending.value) return
        pending.value += dialog
        recompute()
    }

    /** Withdraw the request for [dialog]. */
    fun retract(dialog: StartupDialog) {
        if (dialog !in pending.value) return
        pending.value -= dialog
        recompute()
    }

    /** Declarative sync: include iff [wanted]. */
    operator fun set(dialog: StartupDialog, wanted: Boolean) {
        if (wanted) offer(dialog) else retract(dialog)
    }

    /** You've interacted with [dialog]; until it's retracted nothing else can
     *  displace it (so your open modal never vanishes under another). */
    fun lock(dialog: StartupDialog) {
        // Ignored unless the dialog is the one currently shown, so a pending but hidden dialog
        // cannot take the lock.
        if (_current.value == dialog) locked = dialog
    }

    private fun recompute() {
        // A lock lasts only while its dialog is pending; retracting it releases the lock and
        // priority order applies again.
        val lockedKeep = locked?.takeIf { it in pending.value }
        locked = lockedKeep
        // With nothing pending, current becomes null.
        _current.value = lockedKeep ?: pending.value.maxByOrNull { it.priority }
    }
}
