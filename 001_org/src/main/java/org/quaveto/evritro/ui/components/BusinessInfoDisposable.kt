package org.quaveto.evritro.ui.components

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.State
import org.quaveto.evritro.core.BusinessInfo
import org.quaveto.evritro.vm.AppState

/** Pri opustení karty uloží posledný stav formulára, ak sa líši
 *  od naposledy uloženého. */
internal class BusinessInfoDisposable(
    private val state: AppState,
    private val latest: State<BusinessInfo>,
    private val latestSaved: State<BusinessInfo>,
) : DisposableEffectResult {
    override fun dispose() {
        // Values are read at dispose time, so the latest edits are compared; an unchanged form is
        // not saved again on leaving the tab.
        if (latest.value != latestSaved.value) {
            state.saveBusinessInfo(latest.value)
        }
    }
}
