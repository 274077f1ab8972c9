/*
 * Collects chat prefill events and applies those meant for this peer to the draft text and the
 * attachment. After applying one, it clears DeepLinks.chatPrefill.
 */
package org.quaveto.evritro.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector
import org.quaveto.evritro.core.DeepLinks
import org.quaveto.evritro.core.Photo
import org.quaveto.evritro.core.SharedToPublic
import org.quaveto.evritro.core.randomId
import org.quaveto.evritro.ui.components.DraftAttachment

internal class PrefillCollector(
    private val peer: String,
    private val draft: MutableState<String>,
    private val attached: MutableState<DraftAttachment?>,
) : FlowCollector<Pair<String, SharedToPublic>?> {
    override suspend fun emit(pf: Pair<String, SharedToPublic>?) {
        // A null prefill or one for another peer is skipped and not cleared.
        if (pf == null || pf.first != peer) return
        pf.second.text?.let { draft.value = it }
        pf.second.imageBytes?.let { attached.value = DraftAttachment(photo = Photo(randomId(), it)) }
        // If a prefill has both image bytes and a video, the video wins because it is set last.
        pf.second.video?.let { attached.value = DraftAttachment(video = it) }
        DeepLinks.chatPrefill.value = null
    }
}
