/*
 * Asks a peer, over an already open bidirectional stream, for another node's addresses, and stores
 * the relay or direct addresses it returns.
 */
package org.quaveto.evritro.p2p

import computer.iroh.BiStream

import org.quaveto.evritro.core.AddrRequest
import org.quaveto.evritro.core.AddrResponse
import org.quaveto.evritro.core.FrameCodec

internal suspend fun IrohP2PEngine.askForAddresses(
    node: String,
    via: String,
    bi: BiStream
): Boolean {
    FrameCodec.write(bi, AddrRequest(node))
    val resp = FrameCodec.read(bi) as? AddrResponse
    val relay = resp?.relay
    val addrs = resp?.addrs ?: emptyList()
    // A reply that is missing or not an AddrResponse counts as empty, so the function returns
    // false without storing anything.
    if (relay == null && addrs.isEmpty()) return false
    rememberAddresses(node, relay, addrs)
    println("p2p: adresu ${node.take(10)} znal ${via.take(10)}")
    return true
}
