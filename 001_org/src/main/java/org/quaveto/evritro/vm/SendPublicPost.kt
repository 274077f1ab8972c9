/*
 * Sends a public-post announcement (ad) to one peer through the P2P engine and logs the outcome; a
 * thrown send error is caught and logged, not rethrown.
 */
package org.quaveto.evritro.vm

import org.quaveto.evritro.core.ChatMsg
import org.quaveto.evritro.p2p.P2PEngine

internal suspend fun AppState.sendPublicPost(
    peer: String,
    ad: ChatMsg,
    msg: ChatMsg,
) {
   val e = runCatching {
       (eventManager as P2PEngine).sendChat(peer, ad)
   }.exceptionOrNull()
    // Only msg's id prefix is used here, for logging.
    if (e == null) println("public: avizace postu ${msg.publicUuid.take(8)} -> ${peer.take(10)} ok")
    else println("public: avizace postu ${msg.publicUuid.take(8)} -> ${peer.take(10)} selhala ($e)")
}
