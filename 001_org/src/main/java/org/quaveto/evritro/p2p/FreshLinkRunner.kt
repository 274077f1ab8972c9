/*
 * Wraps a stream block as a scope-taking suspend function that ignores the scope and runs on
 * fresh.bi.
 */
package org.quaveto.evritro.p2p

import computer.iroh.BiStream

import kotlinx.coroutines.CoroutineScope

internal class FreshLinkRunner<R>(
    private val block: suspend (BiStream) -> R,
    private val fresh: IrohP2PEngine.PeerLink
) : suspend (CoroutineScope) -> R {
    override suspend fun invoke(scope: CoroutineScope): R = block(fresh.bi)
}
