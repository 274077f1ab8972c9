/*
 * Holds the incognito flag as observable state, off at start.
 */
package org.quaveto.evritro.core

import kotlinx.coroutines.flow.MutableStateFlow

object Incognito {
    const val KEY = "incognito"
    val active = MutableStateFlow(false)
}
