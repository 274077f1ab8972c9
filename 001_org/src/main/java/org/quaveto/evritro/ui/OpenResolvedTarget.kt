/*
 * Runs the suspending resolver and opens its link, or does nothing on null.
 */
package org.quaveto.evritro.ui

import org.quaveto.evritro.core.openUrl

private suspend fun openResolvedTarget(resolveTarget: suspend () -> String?) {
    resolveTarget()?.let { openUrl(it) }
}
