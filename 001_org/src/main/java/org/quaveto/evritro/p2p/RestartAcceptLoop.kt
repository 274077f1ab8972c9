package org.quaveto.evritro.p2p

import computer.iroh.Endpoint

/** Po výměně endpointu znovu spustí accept-loop na novém endpointu. */
internal suspend fun IrohP2PEngine.restartAcceptLoop(fresh: Endpoint) {
    // Runs acceptLoop on the fresh endpoint within this suspending call.
    acceptLoop(fresh)
}
