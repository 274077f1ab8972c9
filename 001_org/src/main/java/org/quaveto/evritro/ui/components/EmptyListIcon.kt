package org.quaveto.evritro.ui.components

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import org.jetbrains.compose.resources.painterResource
import org.jetbrains.compose.ui.tooling.preview.Preview
import org.quaveto.evritro.ui.preview.PsPreview
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.app_icon

/**
 * Empty-list placeholder — the app icon faded out, used when a list is
 * empty. Toggling [loading] true switches the alpha into an infinite
 * 650ms back-and-forth pulse so the icon visibly "breathes" while a list
 * is being fetched. Default behaviour is the static-faded look (50%).
 */
@Composable
fun EmptyListIcon(size: Dp = 128.dp, loading: Boolean = false) {
    val alpha = if (loading) {
        // The transition exists only while loading is true, so each switch back to loading
        // restarts the pulse from 0.12.
        val t = rememberInfiniteTransition("emptyListPulse")
        val anim by t.animateFloat(
            initialValue = 0.12f,
            targetValue = 0.6f,
            animationSpec = infiniteRepeatable(tween(650), RepeatMode.Reverse),
            label = "alpha",
        )
        anim
    } else 0.5f
    Image(
        painter = painterResource(Res.drawable.app_icon),
        contentDescription = null,
        modifier = Modifier.size(size).alpha(alpha),
    )
}

@Preview
@Composable
private fun EmptyListIconPreview() = PsPreview {
    EmptyListIcon()
}
