package org.quaveto.evritro.vm

/**
 * Zveřejní lokální přítomnost při startu (s výchozími parametry).
 */
class BootPublishPresence(private val appState: AppState) {
    /**
     * Unlike the other boot steps, exceptions from here reach the caller.
     */
    suspend operator fun invoke() {
        appState.publishPresence()
    }
}
