/*
 * Connects the media viewer to Compose pointer input. Each gesture goes to gesturesFor along with
 * the zoom scale, pan offset, last tap time and position, pending close job and close callback.
 * These MutableState holders belong to the caller, so their values carry over from one gesture to
 * the next.
 */
package org.quaveto.evritro.ui.components

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * Pointer input for the media viewer; every gesture is handled by [gesturesFor].
 */
private class MediaViewerPointerHandler(
    private val gestureScope: CoroutineScope,
    private val scale: MutableState<Float>,
    private val offset: MutableState<Offset>,
    private val lastTapTime: MutableState<Long>,
    private val lastTapPos: MutableState<Offset>,
    private val pendingClose: MutableState<Job?>,
    private val onClose: () -> Unit,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // awaitEachGesture runs this block again once every pointer lifts, so each call to
        // gesturesFor handles exactly one gesture.
        awaitEachGesture { gesturesFor(gestureScope, scale, offset, lastTapTime, lastTapPos, pendingClose, onClose) }
    }
}
