package org.quaveto.evritro.ui

import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Ref

import org.quaveto.evritro.core.ChatMsg

internal class ReplyOnSwipeAction(
    private val total: Ref.FloatRef,
    private val msg: ChatMsg,
    private val replyTargetDelegate: MutableState<ChatMsg?>,
) : () -> Unit {

    /**
     * A negative total, from dragging the other way, never qualifies however long the drag.
     */
    override fun invoke() {
        // Only a swipe of more than 100 px marks the message as the reply target.
        if (total.element > 100f) {
            setReplyTarget(replyTargetDelegate, msg)
        }
    }
}
