package org.quaveto.evritro.core

import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Tracks biometric re-locks.
 *
 * [relock] is a counter that is bumped whenever the protected UI should
 * re-prompt the user.
 */
object BiometricLock {
    val relock = MutableStateFlow(0)

    /**
     * One-shot flag. When true, the next re-lock is meant to be skipped.
     */
    var suppressNextRelock: Boolean = false
}
