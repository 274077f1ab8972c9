package org.quaveto.evritro.ui

import kotlinx.coroutines.CoroutineScope
import org.quaveto.evritro.core.StreamPlayback
import org.quaveto.evritro.core.openUrl

/** Opens the stream URL externally and clears the pending stream URL. */
internal class OpenUrlAction(private val su: String) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(s: CoroutineScope) {
        openUrl(su)
        StreamPlayback.url.value = null
    }
}
