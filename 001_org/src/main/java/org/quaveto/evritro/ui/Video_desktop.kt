/*
 * Shows a video on the desktop as a black panel with a round play button, which opens the video in
 * the system's default player. The bytes go to a cache file keyed by their content hash, and that
 * file is what the click opens. The file is scheduled for deletion when the JVM exits.
 */
package org.quaveto.evritro.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.awt.Desktop
import java.io.File
import kotlin.io.writeBytes
import org.quaveto.evritro.core.appDataDir

/** Desktop: video se otevírá v systémovém přehrávači. */
@Composable
fun VideoPlayer(
    bytes: ByteArray,
    modifier: Modifier,
    showControls: Boolean,
    startMuted: Boolean,
    onControlsVisible: ((Boolean) -> Unit)?,
) {
    // The key compares the array by reference, so a new array with the same content runs this
    // again. It reaches the same file name, and the length check skips rewriting. For example, an
    // existing 1000000-byte file is reused when the bytes are 1000000 long.
    val file = remember(bytes) {
        File(appDataDir(), "cache").apply { mkdirs() }
            .let { dir ->
                File(dir, "evritro_vid_${bytes.contentHashCode()}.mp4")
                    .apply { if (!exists() || length() != bytes.size.toLong()) writeBytes(bytes) }
            }
            .apply { deleteOnExit() }
    }
    // Runs once when the player enters composition and reports the controls as visible, since the
    // button is always shown.
    LaunchedEffect(Unit) { onControlsVisible?.invoke(true) }
    Box(modifier = modifier.background(Color.Black), contentAlignment = Alignment.Center) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Box(
                modifier = Modifier
                    .size(64.dp)
                    .clip(CircleShape)
                    .background(Color.White.copy(alpha = 0.15f))
                    .clickable { openInSystemPlayer(file) },
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    imageVector = Icons.Rounded.PlayArrow,
                    contentDescription = null,
                    modifier = Modifier.size(40.dp),
                    tint = Color.White,
                )
            }
            Text(
                "Přehrát v přehrávači",
                color = Color.White,
                fontSize = 13.sp,
                modifier = Modifier.padding(top = 8.dp),
            )
        }
    }
}

/**
 * Uses the Desktop OPEN action when supported and xdg-open otherwise. If either path throws,
 * xdg-open is tried once more. Errors from that last try are ignored, so a failed open does
 * nothing visible.
 */
private fun openInSystemPlayer(file: File) {
    runCatching {
        if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) {
            Desktop.getDesktop().open(file)
        } else ProcessBuilder("xdg-open", file.absolutePath).start()
    }.onFailure {
        runCatching { ProcessBuilder("xdg-open", file.absolutePath).start() }
    }
}
