package org.quaveto.evritro.core

import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Shared "is location permission granted?" flag. Defaults to `true`; the platform writes the
 * real grant.
 */
object LocationPermission {
    /** True while location is granted. In-memory only. */
    val granted = MutableStateFlow(true)
}
