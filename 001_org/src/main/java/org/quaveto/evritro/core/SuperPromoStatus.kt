package org.quaveto.evritro.core

import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Whether the viewer's profile is the special marker profile; `null` while not known yet.
 * The client's own matching is the pure [SuperPromo.matches].
 */
object SuperPromoStatus {
    /**
     * Null means not yet known, which callers must keep apart from false.
     */
    val active = MutableStateFlow<Boolean?>(null)
}
