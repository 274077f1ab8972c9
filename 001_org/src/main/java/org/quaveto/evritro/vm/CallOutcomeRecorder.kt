/*
 * Records how a call ended as a chat message with the call's peer and, for missed calls, also
 * notifies the user. record() stores the message, refreshes the open chat and the conversation
 * list, and only for kind "missed_call" builds a notification that carries an unread count and the
 * peer's avatar.
 */
package org.quaveto.evritro.vm

import org.jetbrains.compose.resources.getString
import org.quaveto.evritro.core.ChatMsg
import org.quaveto.evritro.core.nowMillis
import org.quaveto.evritro.core.randomId
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.missed_call

internal class CallOutcomeRecorder(
    private val duration: Long?,
    private val from: String,
    private val kind: String,
    private val appState: AppState,
    private val call: ActiveCall,
) {
    suspend fun record() {
        // A null duration leaves the message text null; otherwise the text is the number as a
        // string.
        val record = ChatMsg(
            publicUuid = randomId(),
            from = from,
            text = duration?.toString(),
            kind = kind,
            ts = nowMillis(),
        )
        appState.dbManager.appendMessage(call.peer, record)
        if (appState.openPeer == call.peer) appState.refreshMessages(call.peer)
        appState.refreshConversations()
        // Other kinds end here, after the refreshes and without any notification.
        if (kind != "missed_call") return
        val n = appState.notifName(call.peer)
        val preview = getString(Res.string.missed_call)
        // Messages from the peer that arrived after the last read mark.
        val unread = appState.dbManager.messagesMeta(call.peer).count { m ->
            m.from == call.peer && m.ts > appState.lastReadOf(call.peer)
        }
        val avatar = appState.notifPhoto(call.peer)
        appState.notifyUser(n, preview, unread, avatar, call.peer, incognito = appState._incognito.value)
    }
}
