/*
 * Gives each message its status: null unless mine, otherwise the tracked status by publicUuid.
 */
package org.quaveto.evritro.ui

import androidx.compose.runtime.State
import org.quaveto.evritro.core.ChatMsg
import org.quaveto.evritro.vm.MsgStatus

internal class MsgStatusSelector(
    private val mine: Boolean,
    private val msgStatusDelegate: State<Map<String, MsgStatus>>,
) : (ChatMsg) -> MsgStatus? {
    override fun invoke(m: ChatMsg): MsgStatus? {
        // Own messages that are not tracked default to SENT.
        return if (!mine) null else msgStatusDelegate.value[m.publicUuid] ?: MsgStatus.SENT
    }
}
