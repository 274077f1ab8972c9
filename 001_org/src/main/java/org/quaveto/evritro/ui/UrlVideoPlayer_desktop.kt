package org.quaveto.evritro.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import org.quaveto.evritro.core.openUrl

@Composable
fun UrlVideoPlayer(
    url: String,
    modifier: Modifier,
    onControlsVisible: ((Boolean) -> Unit)?,
) {
    // No embedded player here: hand the URL to openUrl and show a black placeholder.
    LaunchedEffect(url) {
        // Keyed on url, so the URL is opened once per distinct value rather than on every
        // recomposition.
        openUrl(url)
        // Controls are always reported visible; nothing here ever reports them hidden.
        onControlsVisible?.invoke(true)
    }
    Box(modifier.background(Color.Black))
}
