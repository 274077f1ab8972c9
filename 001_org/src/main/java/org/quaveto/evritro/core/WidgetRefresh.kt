package org.quaveto.evritro.core

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Process-local refresh cue for home widgets: state changes that affect widget
 * content call [request], which bumps [ticks] and invokes the installed [sink].
 */
object WidgetRefresh {
    private val _ticks = MutableStateFlow(0L)

    /** Bumps on every [request]. */
    val ticks: StateFlow<Long> = _ticks.asStateFlow()

    /** Platform callback invoked on every [request]; null when none is installed. */
    var sink: (() -> Unit)? = null

    /** Signals that widget data changed. */
    fun request() {
        // StateFlow ignores equal assignments, so the value must change for collectors to be
        // notified. Rapid bursts may still be conflated.
        _ticks.value = _ticks.value + 1
        // Runs synchronously on the caller's thread, after ticks already holds the new value.
        sink?.invoke()
    }
}
