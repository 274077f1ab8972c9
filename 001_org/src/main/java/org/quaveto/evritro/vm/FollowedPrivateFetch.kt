/*
 * Calls fetchFollowedPrivate once for each id in the current _following snapshot.
 */
package org.quaveto.evritro.vm

internal fun AppState.fetchFollowedPrivates() {
    for (cid in _following.value) fetchFollowedPrivate(cid)
}
