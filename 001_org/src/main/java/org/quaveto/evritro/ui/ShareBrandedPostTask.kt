package org.quaveto.evritro.ui

import kotlinx.coroutines.CoroutineScope
import org.quaveto.evritro.core.ChatMsg
import org.quaveto.evritro.vm.AppState

/** The work of [ShareBrandedPostAction], run in the feed's scope: shares [post] with the branded [text]. */
internal class ShareBrandedPostTask(
    private val post: ChatMsg,
    private val state: AppState,
    private val text: String,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        ShareAction(post, state, text)()
    }
}
