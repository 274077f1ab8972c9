/*
 * Builds the share text and starts ShareBrandedPostTask with the post and state in feedScope.
 */
package org.quaveto.evritro.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import org.quaveto.evritro.core.ChatMsg
import org.quaveto.evritro.vm.AppState

class ShareBrandedPostAction(
    private val shareBrand: String,
    private val postText: String?,
    private val feedScope: CoroutineScope,
    private val post: ChatMsg,
    private val state: AppState,
) : () -> Unit {

    override fun invoke() {
        // For example, postText "hi" gives "hi", a blank line, then shareBrand. A null postText
        // gives shareBrand alone.
        val text = postText
            ?.let { "$it\n\n$shareBrand" }
            ?: shareBrand

        // launch returns at once, and the task runs later in feedScope.
        feedScope.launch(block = ShareBrandedPostTask(post, state, text))
    }
}
