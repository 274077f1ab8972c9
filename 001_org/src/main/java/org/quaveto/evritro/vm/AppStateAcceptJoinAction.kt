/*
 * Introduces an accepted joiner to every existing peer in both directions, sending one add-peer
 * signal each way per peer.
 */
package org.quaveto.evritro.vm

import kotlinx.coroutines.CoroutineScope

import org.quaveto.evritro.core.CallAddPeer

class AppStateAcceptJoinAction(
    private val others: List<String>,
    private val state: AppState,
    private val request: IncomingJoinRequest
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {

        // With others [A, B], four signals go out; an empty list sends none.
        others.forEach { other ->
            // Best-effort: a failure for one peer does not stop the others.
            runCatching {
                state.sendCallSignalOnce(
                    other,
                    CallAddPeer(request.from)
                )
            }
            // This is wrapped apart from the first send, so a failed first send still lets this
            // direction be attempted.
            runCatching {
                state.sendCallSignalOnce(
                    request.from,
                    CallAddPeer(other)
                )
            }
        }
    }
}
