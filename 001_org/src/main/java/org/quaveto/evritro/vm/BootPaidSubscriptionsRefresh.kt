/*
 * Startup step that refreshes paid subscriptions on the shared AppState through one suspending
 * call, with no error reaching the caller.
 */
package org.quaveto.evritro.vm

/**
 * Refresh placených přístupů. Selhání ignorovat.
 */
class BootPaidSubscriptionsRefresh(private val appState: AppState) {
    suspend operator fun invoke() {
        try {
            appState.refreshPaidSubscriptions()
        } catch (_: Throwable) {
        }
    }
}
