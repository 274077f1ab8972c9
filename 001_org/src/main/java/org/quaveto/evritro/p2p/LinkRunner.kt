/*
 * Wraps a stream block as a scope-taking suspend function; the scope is ignored and the block runs
 * on link.bi.
 */
package org.quaveto.evritro.p2p

import computer.iroh.BiStream

import kotlinx.coroutines.CoroutineScope

internal class LinkRunner<R>(
    private val block: suspend (BiStream) -> R,
    private val link: IrohP2PEngine.PeerLink
) : suspend (CoroutineScope) -> R {
    override suspend fun invoke(scope: CoroutineScope): R = block(link.bi)
}
