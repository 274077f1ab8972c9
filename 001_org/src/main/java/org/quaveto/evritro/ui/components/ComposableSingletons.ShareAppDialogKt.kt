/*
 * Holds two composable lambdas as singleton values, which can be reused rather than rebuilt on
 * each composition.
 */
package org.quaveto.evritro.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

object `ComposableSingletons$ShareAppDialogKt` {
    /**
     * Runs in a RowScope and shows only the fixed "Do it!" text.
     */
    internal val `lambda$-147371508`: @Composable RowScope.() -> Unit = {
        Text(
            text = "Do it!"
        )
    }

    /**
     * Renders ShareAppDialog with 80.dp, a no-op callback and false.
     */
    internal val `lambda$-1669452132`: @Composable () -> Unit = {
        ShareAppDialog(
            80.dp,
            {},
            false
        )
    }
}
