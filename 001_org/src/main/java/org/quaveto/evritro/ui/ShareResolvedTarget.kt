package org.quaveto.evritro.ui

import org.quaveto.evritro.core.shareText

/** Shares the resolved target; falls back to the original link when none is known. */
private suspend fun shareResolvedTarget(resolveTarget: suspend () -> String?, url: String) {
    // resolveTarget is awaited first, so sharing waits for any lookup it does.
    shareText(resolveTarget() ?: url)
}
