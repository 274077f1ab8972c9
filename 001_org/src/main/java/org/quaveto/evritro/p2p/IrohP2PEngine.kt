package org.quaveto.evritro.p2p

import org.quaveto.evritro.data.ProfileDirs
import org.quaveto.evritro.data.sharedDbStore

/** Creates the engine with the key file of the current profile. */
fun createP2PEngine(): P2PEngine =
    IrohP2PEngine(privateKeyFile = ProfileDirs.profileKeyFile(sharedDbStore.pid))
