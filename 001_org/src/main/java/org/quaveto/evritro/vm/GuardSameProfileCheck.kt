/*
 * Locks after handover with a takeover request built from an announce.
 */
package org.quaveto.evritro.vm

import org.quaveto.evritro.core.Announce
import org.quaveto.evritro.core.TakeoverAsk

private suspend fun AppState.guardSameProfileCheck(a: Announce) {
    lockAfterHandover(
        ask = TakeoverAsk(
            node = a.nodeId,
            deviceName = a.displayName.ifBlank { a.nodeId.take(10) },
            deviceKind = null,
            appVersion = a.appVer
        )
    )
}
