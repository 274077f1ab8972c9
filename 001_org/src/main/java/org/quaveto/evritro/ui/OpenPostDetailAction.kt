package org.quaveto.evritro.ui

import androidx.compose.runtime.MutableState

import org.quaveto.evritro.core.ChatMsg

private class OpenPostDetailAction(
    private val post: ChatMsg,
    private val detailFromLike: MutableState<Boolean>,
    private val detail: MutableState<ChatMsg?>
) : () -> Unit {

    /**
     * Shows post in detail, and resets the like flag first.
     */
    override fun invoke() {
        detailFromLike.value = false
        detail.value = post
    }
}
