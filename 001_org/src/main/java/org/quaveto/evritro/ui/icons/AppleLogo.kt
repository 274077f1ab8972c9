package org.quaveto.evritro.ui.icons

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

/** An apple with a bite and a leaf, on a 24-unit grid: the iOS / macOS device mark. Tinted by [androidx.compose.material3.Icon]. */
val AppleLogo: ImageVector by lazy {
    ImageVector.Builder("AppleLogo", 24.dp, 24.dp, 24f, 24f).apply {
        path(fill = SolidColor(Color.Black)) {
            // Body: from the stalk dip clockwise, the bite cut into the right side.
            moveTo(12f, 7.8f)
            curveTo(13.2f, 6.9f, 15f, 6.6f, 16.4f, 7.2f)
            curveTo(17.3f, 7.6f, 17.9f, 8.2f, 18.3f, 8.9f)
            curveTo(16.8f, 9.8f, 16.4f, 12.6f, 18.8f, 13.9f)
            curveTo(18.3f, 16f, 17f, 18.6f, 15.6f, 19.8f)
            curveTo(14.6f, 20.6f, 13.6f, 20.4f, 12f, 19.8f)
            curveTo(10.4f, 20.4f, 9.4f, 20.6f, 8.4f, 19.8f)
            curveTo(6.2f, 18f, 4.6f, 14.6f, 5.2f, 11.3f)
            curveTo(5.7f, 8.6f, 7.8f, 6.8f, 10f, 7f)
            curveTo(10.8f, 7.1f, 11.4f, 7.4f, 12f, 7.8f)
            close()
            // Leaf.
            moveTo(12.3f, 6.4f)
            curveTo(12.2f, 4.6f, 13.6f, 3.1f, 15.4f, 3f)
            curveTo(15.5f, 4.8f, 14.1f, 6.3f, 12.3f, 6.4f)
            close()
        }
    }.build()
}
