/*
 * Handles incoming shares: it closes the in-app browser and stops stream playback by nulling its
 * URL before storing the share.
 */
package org.quaveto.evritro.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector
import org.quaveto.evritro.core.DeepLinks
import org.quaveto.evritro.core.InAppBrowser
import org.quaveto.evritro.core.SharedToPublic
import org.quaveto.evritro.core.StreamPlayback

internal class PSiprApp24Collector(
    private val shareIncoming: MutableState<SharedToPublic?>,
) : FlowCollector<SharedToPublic?> {
    override suspend fun emit(value: SharedToPublic?) {
        value?.let {
            InAppBrowser.close()
            StreamPlayback.url.value = null
            setShareIncoming(shareIncoming, it)
            // Set to null after the share is stored, so one share is delivered to shareIncoming
            // only once.
            DeepLinks.shareIncoming.value = null
        }
    }
}
