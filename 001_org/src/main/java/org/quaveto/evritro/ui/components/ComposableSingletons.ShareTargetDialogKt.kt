/*
 * Holds one composable lambda that renders ShareTargetDialog with a fixed string and three no-op
 * callbacks.
 */
package org.quaveto.evritro.ui.components

import androidx.compose.runtime.Composable

object `ComposableSingletons$ShareTargetDialogKt` {
    internal val `lambda$1182831862`: @Composable () -> Unit = {
        ShareTargetDialog(
            "Album 4. 8. 2026",
            {},
            {},
            {}
        )
    }
}
