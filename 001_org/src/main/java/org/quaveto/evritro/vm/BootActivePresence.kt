/*
 * Runs bootPresence for each active value, and collectLatest cancels the prior run when a new
 * value arrives.
 */
package org.quaveto.evritro.vm

import kotlinx.coroutines.flow.collectLatest
import org.quaveto.evritro.core.AppForeground

internal suspend fun AppState.bootActivePresence(): Nothing =
    AppForeground.active.collectLatest {
        bootPresence(it)
    }
