package org.quaveto.evritro.core

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Global generation counter for in-app restart; [bump] increments it.
 */
object AppGeneration {
    private val _generation = MutableStateFlow(0)
    val generation = _generation.asStateFlow()
    /**
     * Incrementing always changes the value, so StateFlow collectors see the latest generation.
     */
    fun bump() {
        _generation.value += 1
    }
}
