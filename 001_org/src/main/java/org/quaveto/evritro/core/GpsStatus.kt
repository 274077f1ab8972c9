package org.quaveto.evritro.core

import kotlinx.coroutines.flow.MutableStateFlow

/** Live, shared GPS status. */
object GpsStatus {
    /**
     * As a StateFlow, collectors see only the latest value, and equal repeated values are skipped.
     */
    val enabled = MutableStateFlow(true) // assumed enabled until updated
}
