/*
 * Runs a single update install on a background coroutine through the installer set in
 * UpdateGate.install, publishing the running flag and progress as state flows; a failure calls
 * onFailure, and both flows reset afterwards.
 */
package org.quaveto.evritro.core

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Řídí samoinstalaci nové verze.
 */
object UpdateController {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    private val _updating = MutableStateFlow(false)
    val updating: StateFlow<Boolean> = _updating.asStateFlow()

    /** Průběh instalace, null = neběží. */
    private val _progress = MutableStateFlow<Float?>(null)
    val progress: StateFlow<Float?> = _progress.asStateFlow()

    /** Zavolá se, když update nedopadne. */
    var onFailure: (() -> Unit)? = null

    fun start(info: UpdateInfo) {
        // Ignores repeated calls while an install is running.
        if (_updating.value) return
        // Without an installer nothing starts and the state stays idle.
        val install = UpdateGate.install ?: return
        _updating.value = true
        _progress.value = 0f
        scope.launch {
            runCatching {
                install(info) { p -> _progress.value = p }
            }.onFailure {
                println("update: instalace selhala: $it")
                onFailure?.invoke()
            }
            // Runs after both success and failure, so progress always returns to null.
            _updating.value = false
            _progress.value = null
        }
    }
}
