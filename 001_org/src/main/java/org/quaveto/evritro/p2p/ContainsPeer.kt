/*
 * Tells whether a connection is already kept under the given key.
 */
package org.quaveto.evritro.p2p

import computer.iroh.Connection

fun containsPeer(connections: Map<String, Connection>, from: String): Boolean {
    return connections.containsKey(from)
}
