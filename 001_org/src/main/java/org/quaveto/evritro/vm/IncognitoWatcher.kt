/*
 * Suspends while collecting Incognito.active, mirroring each change into this AppState.
 */
package org.quaveto.evritro.vm

import org.quaveto.evritro.core.Incognito

internal suspend fun AppState.watchIncognito() {
    Incognito.active.collect(IncognitoCollector(this))
}
