/*
 * Prefers the stored resolved link, falling back to the given link when none is stored.
 */
package org.quaveto.evritro.ui

import androidx.compose.runtime.MutableState

private fun resolvedUrlOrDefault(url: String, resolvedUrl: MutableState<String?>): String {
    return resolvedUrl.value ?: url
}
