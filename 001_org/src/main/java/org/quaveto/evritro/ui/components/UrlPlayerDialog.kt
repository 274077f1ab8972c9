/*
 * Plays a URL's video in a full-screen dialog on a black background, with a close button at the
 * top start. The player reports whether its controls are showing through a callback, and that
 * value is kept in a remembered flag that decides whether the close button is drawn. The close
 * button and the dialog's own dismiss request both call the same onDismiss.
 */
package org.quaveto.evritro.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import org.quaveto.evritro.ui.UrlVideoPlayer

/**
 * Turning off the platform default width lets the dialog content use the full screen width.
 */
@Composable
fun UrlPlayerDialog(
    url : String,
    onDismiss : () -> Unit
) = Dialog(
    onDismissRequest = onDismiss,
    properties = DialogProperties(
        usePlatformDefaultWidth = false
    )
) {
    // Starts as true, so the close button shows until the player first reports its controls as
    // hidden.
    var controlsShown by remember { mutableStateOf(true) }
    Box(
        modifier = Modifier.fillMaxSize().windowFrame()
    ) {
        Box(
            modifier = Modifier.fillMaxSize().background(Color.Black)
        ) {
            UrlVideoPlayer(
                url = url,
                modifier = Modifier.fillMaxSize(),
                onControlsVisible = { controlsShown = it },
            )
            // Close button is shown only together with the player controls
            if (controlsShown) {
                // This box is drawn after the player in the same box, so the button sits on top of
                // the video's top-left corner.
                Box(modifier = Modifier.align(Alignment.TopStart)) {
                    IconButton(onClick = onDismiss) {

                    }
                }
            }
        }
    }
}
