/*
 * Sets the unlocked flag to false each time the relock counter rises above the last value seen.
 */
package org.quaveto.evritro.ui

import androidx.compose.runtime.MutableState
import org.quaveto.evritro.core.BiometricLock

private suspend fun relockCollection(unlocked: MutableState<Boolean>) {
    // The count starts from the current value, so a value already there at start does not relock;
    // with last 3, a 3 changes nothing and a 4 locks.
    var last = BiometricLock.relock.value
    BiometricLock.relock.collect { c ->
        if (c > last) {
            unlocked.value = false
        }
        last = c
    }
}
