package org.quaveto.evritro.p2p

/**
 * LAN discovery (UDP broadcast) — vrací [LanDiscovery]; [engine] se zde nevyužívá.
 */
fun createDiscovery(engine: P2PEngine): DiscoveryTransport = LanDiscovery()
