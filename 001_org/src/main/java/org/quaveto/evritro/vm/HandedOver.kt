package org.quaveto.evritro.vm

import org.quaveto.evritro.core.DeviceKind

/** A recorded handover to the device [deviceName] of [node], made at [at]. */
data class HandedOver(
    val node: String,
    val deviceName: String,
    val deviceKind: DeviceKind?,
    val at: Long,
)
