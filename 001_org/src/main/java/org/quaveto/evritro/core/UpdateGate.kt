package org.quaveto.evritro.core

/**
 * Brána modulu aktualizací. Bez nastavení zůstávají všechny toky `null`.
 */
object UpdateGate {
    /** Nejnovější vydaná verze, `null` při selhání/nepřítomnosti. */
    var fetchLatest: (suspend () -> UpdateInfo?)? = null

    /** Nainstaluje danou verzi, průběh hlásí přes onProgress. */
    var install: (suspend (UpdateInfo, onProgress: (Float) -> Unit) -> Unit)? = null

    /** Surový poznámkový txt verze. */
    var fetchNotes: (suspend (url: String) -> String?)? = null
}
