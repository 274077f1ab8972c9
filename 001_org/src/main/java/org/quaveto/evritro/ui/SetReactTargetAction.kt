/*
 * Passes a fixed message and the react-target state holder to setReactTarget when invoked.
 */
package org.quaveto.evritro.ui

import androidx.compose.runtime.MutableState

import org.quaveto.evritro.core.ChatMsg

internal class SetReactTargetAction(
    private val msg: ChatMsg,
    private val reactTargetDelegate: MutableState<ChatMsg?>,
) : () -> Unit {

    override fun invoke() {
        setReactTarget(reactTargetDelegate, msg)
    }
}
