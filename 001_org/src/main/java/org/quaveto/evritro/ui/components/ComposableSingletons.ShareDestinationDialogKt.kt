/*
 * Keeps three composable lambdas as singletons: two draw fixed rounded icons and one renders
 * ShareDestinationDialog with fixed inputs.
 */
package org.quaveto.evritro.ui.components

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.History
import androidx.compose.material.icons.rounded.Public
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import org.quaveto.evritro.core.SharedToPublic
import org.quaveto.evritro.ui.preview.rememberPreviewAppState

object `ComposableSingletons$ShareDestinationDialogKt` {
    /**
     * Draws the rounded Public icon at 22 dp in black. The null content description marks it as
     * decorative, so accessibility services skip it.
     */
    internal val `lambda$-408115969`: @Composable () -> Unit = {
        Icon(
            Icons.Rounded.Public,
            contentDescription = null,
            modifier = Modifier.Companion.size(22.dp),
            tint = Color.Black
        )
    }

    /**
     * Matches the Public icon lambda in size, tint and null description, with only the History
     * glyph changed.
     */
    internal val `lambda$175432182`: @Composable () -> Unit = {
        Icon(
            Icons.Rounded.History,
            contentDescription = null,
            modifier = Modifier.Companion.size(22.dp),
            tint = Color.Black
        )
    }

    /**
     * Builds ShareDestinationDialog from rememberPreviewAppState, a SharedToPublic holding a
     * sample URL and null, and a no-op callback.
     */
    internal val `lambda$1960385154`: @Composable () -> Unit = {
        ShareDestinationDialog(
            rememberPreviewAppState(),
            SharedToPublic("https://sample.example", null),
            {}
        )
    }
}
