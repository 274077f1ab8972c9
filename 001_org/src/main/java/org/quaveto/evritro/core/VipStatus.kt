/*
 * Holds one process-wide observable boolean flag that starts false and that collectors can watch
 * for changes.
 */
package org.quaveto.evritro.core

import kotlinx.coroutines.flow.MutableStateFlow

// VIP/free flag.
object VipStatus {
    val active = MutableStateFlow(false)
}
