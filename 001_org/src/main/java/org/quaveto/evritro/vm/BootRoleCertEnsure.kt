package org.quaveto.evritro.vm

/**
 * Zajistit role cert (ensureRoleCert). Pokud selže, ignorovat.
 */
class BootRoleCertEnsure(private val appState: AppState) {
    suspend operator fun invoke() {
        try {
            // Any failure is swallowed with no log, unlike the GDPR step.
            appState.ensureRoleCert()
        } catch (_: Throwable) {
        }
    }
}
