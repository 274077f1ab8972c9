package org.quaveto.evritro.vm

import org.quaveto.evritro.core.DeviceKind

// One linked device with its activity and online state.
data class LinkedDevice(
    val node: String,
    val name: String,
    val kind: DeviceKind?,
    val active: Boolean,
    val online: Boolean
)
