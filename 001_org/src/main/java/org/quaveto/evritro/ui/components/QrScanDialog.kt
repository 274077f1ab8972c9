/*
 * Shows a full-screen camera dialog for reading a QR code. A scanner preview fills a black box,
 * and a canvas layer on top darkens everything except a centred square window outlined in amber.
 * An optional hint sits just below that window, a close button in the top-right corner calls
 * onDismiss, and a bottom button toggles the torch. The only local state is the flashlight flag,
 * and flipping it recomposes both the scanner, which takes it as an argument, and the torch
 * button's colour and icon. Scanned text goes straight to onScanned, so the caller decides whether
 * to dismiss afterwards.
 */
package org.quaveto.evritro.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.FlashOff
import androidx.compose.material.icons.rounded.FlashOn
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import kotlin.comparisons.minOf
import org.quaveto.evritro.ui.amber
import qrscanner.CameraLens
import qrscanner.OverlayShape
import qrscanner.QrScanner

@Composable
fun QrScanDialog(
    onDismiss: () -> Unit,
    onScanned: (String) -> Unit,
    hint: String? = null,
) {
    // remember keeps the torch flag across recompositions, but it starts off each time the dialog
    // enters composition because it is not stored anywhere else.
    var flashlight by remember { mutableStateOf(false) }

    // Turning off the platform default width lets the content cover the whole screen instead of a
    // narrow centred card, and dismiss requests from the window still reach onDismiss.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            usePlatformDefaultWidth = false
        )
    ) {
        Box(
            modifier = Modifier.fillMaxSize().background(Color.Black),
            contentAlignment = Alignment.TopStart
        ) {
            // Scanner without image picker; a failure closes the dialog.
            QrScanner(
                Modifier.fillMaxSize(),
                flashlight,
                CameraLens.Back,
                false,
                onScanned,
                { },
                { _ -> onDismiss() },
                OverlayShape.Square,
                Color.Transparent,
                Color.Transparent,
            )

            // Dims the preview except for a rounded square cut-out in the middle.
            Canvas(
                modifier = Modifier.fillMaxSize().graphicsLayer {
                    // Offscreen compositing is what makes the BlendMode.Clear below work. Without
                    // a separate layer, clearing could also erase the camera preview drawn
                    // beneath, leaving a black hole instead of a clear window.
                    compositingStrategy = CompositingStrategy.Offscreen
                }
            ) {
                // half is half the window's side, so the square spans 66% of the shorter canvas
                // dimension. For example, on a 1080×2340 px canvas half is 356.4 px and the square
                // is about 713 px wide.
                val half = minOf(size.width, size.height) * 0.33f
                // left and top place the square so that its centre matches the canvas centre. With
                // the example above, left is 540 − 356.4 = 183.6 px.
                val left = center.x - half
                val top = center.y - half
                val cornerRadius = CornerRadius(24.dp.toPx())
                // Drawing order matters here. The 60% black fill comes first, then the rounded
                // rect clears a hole in it, then the stroke goes on top so the clear does not
                // erase the outline.
                drawRect(Color.Black.copy(alpha = 0.60f))
                drawRoundRect(
                    topLeft = Offset(left, top),
                    size = Size(half * 2, half * 2),
                    cornerRadius = cornerRadius,
                    color = Color.Transparent,
                    blendMode = BlendMode.Clear
                )
                drawRoundRect(
                    topLeft = Offset(left, top),
                    size = Size(half * 2, half * 2),
                    cornerRadius = cornerRadius,
                    color = amber,
                    style = Stroke(width = 3.dp.toPx())
                )
            }

            if (hint != null) {
                BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
                    // This uses the same 0.33 ratio in dp that the canvas uses in pixels, so the
                    // hint stays aligned with the window. A change to one ratio must be mirrored
                    // in the other.
                    val half = minOf(maxWidth, maxHeight) * 0.33f
                    // The text is centred and then shifted down by half the window plus 28 dp, so
                    // its centre sits 28 dp below the square's lower edge. The horizontal padding
                    // keeps long hints away from the screen sides.
                    Text(
                        text = hint,
                        color = Color.White,
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center,
                        modifier = Modifier.align(Alignment.Center)
                            .offset(y = half + 28.dp)
                            .padding(horizontal = 24.dp)
                    )
                }
            }

            // This button is declared after the canvas and hint, so it is drawn above them and
            // receives taps first.
            Box(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(16.dp)
                    .size(40.dp)
                    .clip(CircleShape)
                    .background(Color.Black.copy(alpha = 0.5f))
                    .clickable(onClick = onDismiss),
                contentAlignment = Alignment.Center
            ) {
                Icon(imageVector = Icons.Rounded.Close, contentDescription = null, tint = Color.White)
            }

            // Both the background and the icon read flashlight, so one tap swaps the translucent
            // dark look for the amber filled one in a single recomposition.
            Box(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(32.dp)
                    .size(52.dp)
                    .clip(CircleShape)
                    .background(if (flashlight) amber else Color.Black.copy(alpha = 0.5f))
                    .clickable { flashlight = !flashlight },
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    imageVector = if (flashlight) Icons.Rounded.FlashOn else Icons.Rounded.FlashOff,
                    contentDescription = null,
                    tint = if (flashlight) Color.Black else Color.White
                )
            }
        }
    }
}
