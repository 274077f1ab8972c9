/*
 * Holds one message so that a no-argument callback can make it the react target through
 * setReactTarget.
 */
package org.quaveto.evritro.ui

import androidx.compose.runtime.MutableState

import org.quaveto.evritro.core.ChatMsg

class SetReactTargetAction(private val msg: ChatMsg, private val reactTarget: MutableState<ChatMsg?>) :
    () -> Unit {
    override fun invoke() {
        setReactTarget(reactTarget, msg)
    }
}
