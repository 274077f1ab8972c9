package org.quaveto.evritro.ui.preview

import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import org.quaveto.evritro.ui.theme.PSiprTheme
import org.quaveto.evritro.ui.theme.PsColors

/**
 * Frame of every `@Preview`: the app theme (accent included) on the app's black background, so a
 * component previews as it looks in the app.
 */
@Composable
fun PsPreview(content: @Composable () -> Unit) {
    PSiprTheme {
        Surface(color = PsColors.Bg, contentColor = PsColors.OnDark) {
            content()
        }
    }
}
