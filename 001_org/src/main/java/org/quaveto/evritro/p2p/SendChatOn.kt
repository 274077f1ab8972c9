/*
 * Sends a chat frame, calls onSent, then waits for an Ack that matches msg.publicUuid. AckTimeouts
 * picks how long to wait, and a timeout, a missing ack or a mismatched ack all throw.
 */
package org.quaveto.evritro.p2p

import computer.iroh.BiStream

import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withTimeout

import kotlin.coroutines.coroutineContext

import org.quaveto.evritro.core.Ack
import org.quaveto.evritro.core.AckTimeouts
import org.quaveto.evritro.core.Chat
import org.quaveto.evritro.core.ChatMsg
import org.quaveto.evritro.core.FrameCodec

/** Uložení prvku se musí potvrdit — kdo ho nepotvrdil, nedoručil (delivery ack). */
internal suspend fun IrohP2PEngine.sendChatOn(
    bi: BiStream,
    wire: ChatMsg,
    onSent: (() -> Unit)?,
    msg: ChatMsg,
    to: String,
) {
    // The wire message goes onto the stream, while msg drives the timeout and the ack matching.
    FrameCodec.write(bi, Chat(wire))
    // Zápis hotov — dáme vědět volajícímu.
    onSent?.invoke()
    // Čekání na ack podle druhu zprávy, alba, znovupoužité linky a naměřeného RTT.
    val reused = coroutineContext[IrohP2PEngine.ReusedLink.Key]?.reused ?: false
    // With no ReusedLink in the coroutine context, the link counts as fresh and RTT as 0.
    val rtt = coroutineContext[IrohP2PEngine.ReusedLink.Key]?.rttMs ?: 0L
    val timeout =
        AckTimeouts.forSend(msg.kind, msg.album != null, reused, 30_000L, 120_000L, 4_000L, rtt)
    val ack =
        try {
            withTimeout(timeout) { readChatAck(bi) }
        } catch (e: TimeoutCancellationException) {
            // The timeout is rethrown as an IllegalStateException rather than left as a
            // cancellation. Integer division reports a 4500 ms wait as 4 s.
            throw IllegalStateException(
                "ack pro ${msg.publicUuid} nedošel do ${timeout / 1000} s",
            )
        }
    // A null read (stream closed), another envelope type, or an Ack for a different publicUuid all
    // fail here.
    if (ack !is Ack || ack.msgId != msg.publicUuid) {
        val s = ack?.let { it::class.simpleName } ?: "nic — proud zavřen"
        throw IllegalStateException(
            "chybí ack pro ${msg.publicUuid} (dostal jsem: $s)",
        )
    }
    println("p2p: chat ${msg.publicUuid.take(8)} acked by ${to.take(10)}")
}
