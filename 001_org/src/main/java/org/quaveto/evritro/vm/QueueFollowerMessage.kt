/*
 * Adds msg to the outbox for peer through queueOutbox, with its flag false.
 */
package org.quaveto.evritro.vm

import org.quaveto.evritro.core.ChatMsg

internal suspend fun AppState.queueFollowerMessage(
    peer: String,
    msg: ChatMsg
) {
    queueOutbox(peer, msg, false)
}
