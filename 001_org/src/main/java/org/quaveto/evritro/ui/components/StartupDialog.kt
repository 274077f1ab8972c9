package org.quaveto.evritro.ui.components

// ─── Priority enum ────────────────────────────────────────────────────────────

/**
 * Priority value of each startup dialog.
 *
 * Adding a new dialog: add an entry here with the desired priority.
 */
enum class StartupDialog(val priority: Int) {
    /**
     * Entries are listed by descending priority. The priority value, not the declaration order,
     * carries the rank.
     */
    METERED_WARNING(priority = 100),
    CHANGELOG(priority = 90),
    CRYPTOLUT(priority = 80),
    REFERRAL(priority = 60),
    WEB3_OFFER(priority = 50),
    MISSED(priority = 10),
}
