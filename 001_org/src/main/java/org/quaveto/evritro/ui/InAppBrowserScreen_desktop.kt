package org.quaveto.evritro.ui

import androidx.compose.runtime.Composable

/**
 * Content is always composed immediately, with no loading or failure state.
 */
@Composable
fun WebEngineGate(content: @Composable () -> Unit) {
    // Desktop: obsah se zobrazí přímo, bez inicializace webového jádra.
    content()
}
