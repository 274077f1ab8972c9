package org.quaveto.evritro.vm

import org.quaveto.evritro.gdpr.ConsentMigration
import org.quaveto.evritro.gdpr.ConsentStore

/**
 * GDPR: migrace souhlasů přes ConsentMigration; v inkognitu se předává false.
 * Selhání se jen zaloguje.
 */
class BootGdprMigration(private val appState: AppState) {
    suspend operator fun invoke() {
        try {
            // The consent store and the migration share the same dbManager.
            val migration = ConsentMigration(appState.dbManager, ConsentStore(appState.dbManager))
            // Passes true only outside incognito; with incognito on this is run(false).
            migration.run(!appState._incognito.value)
        } catch (t: Throwable) {
            println("gdpr: migrace souhlasů selhala — ${t.message}")
        }
    }
}
