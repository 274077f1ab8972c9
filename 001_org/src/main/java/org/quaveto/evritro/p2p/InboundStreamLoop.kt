/*
 * Pulls frames off one bi-stream while the engine's scope is active and passes each one, with the
 * remote id and the stream, to the engine's inbound handler. Any exception ends the loop and is
 * logged.
 */
package org.quaveto.evritro.p2p

import computer.iroh.BiStream
import kotlinx.coroutines.isActive
import org.quaveto.evritro.core.Chat
import org.quaveto.evritro.core.FrameCodec

/** Reads inbound frames from one bi-stream and hands each one to the engine until the stream ends or fails. */
internal class InboundStreamLoop(
    private val engine: IrohP2PEngine,
    private val stream: BiStream,
    private val remote: String,
) {
    suspend fun run() {
        var frames = 0
        runCatching {
            while (engine.scope.isActive) {
                // A null read ends the loop, and the log line is printed only if no frame arrived
                // before it.
                val env = FrameCodec.read(stream)
                    ?: return if (frames == 0) println("p2p: proud od ${remote.take(10)} skončil bez jediného rámce") else Unit
                frames++
                println("p2p: inbound ${env::class.simpleName}${(env as? Chat)?.msg?.kind?.let { " kind=$it" }.orEmpty()} from ${remote.take(10)}")
                engine.handleInbound(remote, stream, env)
            }
        }.onFailure { println("p2p: proud od ${remote.take(10)} skončil: $it") }
    }
}
