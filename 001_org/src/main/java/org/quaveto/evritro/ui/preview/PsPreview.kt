package org.quaveto.evritro.ui.preview

import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import org.quaveto.evritro.ui.theme.PSiprTheme
import org.quaveto.evritro.ui.theme.PsColors
import org.quaveto.evritro.vm.AppState

/**
 * Frame of every `@Preview`: the app theme (accent included) on the app's black background, so a
 * component previews as it looks in the app. [content] gets the preview AppState for the
 * composables that take one.
 */
@Composable
fun PsPreview(content: @Composable (AppState) -> Unit) {
    val state = rememberPreviewAppState()
    PSiprTheme {
        Surface(color = PsColors.Bg, contentColor = PsColors.OnDark) {
            content(state)
        }
    }
}
