/*
 * Keeps shared in-app browser state. open sets the target URL and close clears it. A non-null
 * preferred value overrides preferInAppBrowser.
 */
package org.quaveto.evritro.core

import kotlinx.coroutines.flow.MutableStateFlow

object InAppBrowser {
    val url = MutableStateFlow<String?>(null)
    val preferred = MutableStateFlow<Boolean?>(null)
    val appLinks = MutableStateFlow(false)
    fun enabled(): Boolean = preferred.value ?: preferInAppBrowser()
    fun open(target: String) {
        url.value = target
    }

    fun close() {
        url.value = null
    }
}
