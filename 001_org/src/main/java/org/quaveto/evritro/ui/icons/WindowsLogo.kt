package org.quaveto.evritro.ui.icons

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

/** Four window panes in slight perspective, on a 24-unit grid: the Windows device mark. Tinted by [androidx.compose.material3.Icon]. */
val WindowsLogo: ImageVector by lazy {
    ImageVector.Builder("WindowsLogo", 24.dp, 24.dp, 24f, 24f).apply {
        path(fill = SolidColor(Color.Black)) {
            // Upper left, upper right, lower left, lower right; the right panes are the larger.
            moveTo(3f, 5.6f); lineTo(10.5f, 4.6f); lineTo(10.5f, 11.5f); lineTo(3f, 11.5f); close()
            moveTo(11.5f, 4.4f); lineTo(21f, 3f); lineTo(21f, 11.5f); lineTo(11.5f, 11.5f); close()
            moveTo(3f, 12.5f); lineTo(10.5f, 12.5f); lineTo(10.5f, 19.4f); lineTo(3f, 18.4f); close()
            moveTo(11.5f, 12.5f); lineTo(21f, 12.5f); lineTo(21f, 21f); lineTo(11.5f, 19.6f); close()
        }
    }.build()
}
