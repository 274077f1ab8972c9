/*
 * Detects horizontal swipes on a message and marks it as the reply target once a swipe goes far
 * enough. One float holder links three callbacks: drag start resets it, each drag step adds to it,
 * and drag end reads it.
 */
package org.quaveto.evritro.ui

import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlin.jvm.internal.Ref

import org.quaveto.evritro.core.ChatMsg

internal class SwipeReplyHandler(
    private val msg: ChatMsg,
    private val replyTargetDelegate: MutableState<ChatMsg?>,
) : PointerInputEventHandler {

    override suspend fun PointerInputScope.invoke() {
        // A new holder is made on each run of the handler.
        val total = Ref.FloatRef()
        // Example: steps of 60 and 50 give 110 at drag end, which sets the reply target.
        detectHorizontalDragGestures(
            onDragStart = ResetDragTotalAction(total),
            onDragEnd = ReplyOnSwipeAction(total, msg, replyTargetDelegate),
            onHorizontalDrag = DragAccumulator(total)
        )
    }
}
