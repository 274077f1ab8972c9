package org.quaveto.evritro.vm

import kotlinx.coroutines.launch
import org.quaveto.evritro.core.APP_VERSION
import org.quaveto.evritro.core.UpdateGate

/**
 * Jednorázové zobrazení poznámek k vydání při prvním spuštění verze.
 */
class BootWhatsNewFetch(private val appState: AppState) {
    suspend operator fun invoke() {
        // Selhání drží banner schovaný.
        val ver = APP_VERSION
        val notes = UpdateGate.fetchNotes?.let { runCatching { it(ver) }.getOrNull() }?.trim()
        // Whitespace-only notes count as none once trimmed.
        if (notes.isNullOrBlank()) return
        // Checked after the fetch, so notes are fetched even when they were already shown.
        if (appState.dbManager.getValue("whatsnew_shown") == ver) return // už zobrazeno
        appState._whatsNew.value = notes
    }
}

/** The notes were read: they stay hidden until another version brings its own. */
fun AppState.closeWhatsNew() {
    _whatsNew.value = null
    scope.launch { dbManager.putValue("whatsnew_shown", org.quaveto.evritro.core.APP_VERSION) }
}
