package org.quaveto.evritro.ui

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.cancel
import evritro.shared.generated.resources.ok
import org.jetbrains.compose.resources.stringResource
import org.quaveto.evritro.core.ExternalLink
import org.quaveto.evritro.core.InAppBrowser
import org.quaveto.evritro.core.StreamPlayback
import org.quaveto.evritro.core.openUrlConfirmed
import org.quaveto.evritro.ui.components.UrlPlayerDialog

/**
 * The shell's link layers: the in-app browser while [InAppBrowser] holds a page, a found stream
 * ([StreamPlayback]) played in the app where it has a player and handed on where not, and a link
 * of another scheme put up by [ExternalLink] until the user confirms or drops it.
 */
@Composable
internal fun LinkLayers() {
    val page by InAppBrowser.url.collectAsState()
    page?.let { InAppBrowserScreen(it) }
    val stream by StreamPlayback.url.collectAsState()
    stream?.let { su ->
        if (hasInAppUrlPlayer()) UrlPlayerDialog(su) { StreamPlayback.url.value = null }
        else LaunchedEffect(su, block = OpenUrlAction(su))
    }
    val pending by ExternalLink.pending.collectAsState()
    pending?.let { link ->
        AlertDialog(
            onDismissRequest = { ExternalLink.pending.value = null },
            text = { Text(ExternalLink.hostOf(link).ifBlank { link }) },
            confirmButton = {
                TextButton({ ExternalLink.pending.value = null; openUrlConfirmed(link) }) { Text(stringResource(Res.string.ok)) }
            },
            dismissButton = {
                TextButton({ ExternalLink.pending.value = null }) { Text(stringResource(Res.string.cancel)) }
            },
        )
    }
}
