package org.quaveto.evritro.vm

import org.quaveto.evritro.core.Announce
import org.quaveto.evritro.core.TakeoverAsk

private suspend fun AppState.guardSameProfileCheck(a: Announce) {
    // A blank display name falls back to the first ten characters of nodeId.
    lockAfterHandover(
        ask = TakeoverAsk(
            nodeId = a.nodeId,
            name = a.displayName.ifBlank { a.nodeId.take(10) },
            kind = null,
            appVer = a.appVer
        )
    )
}
