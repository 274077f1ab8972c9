/*
 * Callable wrapper: invoking it suspends in the engine's acceptLoop, using the engine's own
 * endpoint.
 */
package org.quaveto.evritro.p2p

class AcceptLoop(private val engine: IrohP2PEngine) {
    suspend operator fun invoke() = engine.acceptLoop(engine.endpoint)
}
