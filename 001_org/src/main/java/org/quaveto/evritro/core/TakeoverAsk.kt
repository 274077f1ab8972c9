package org.quaveto.evritro.core

/**
 * Takeover → Found: "the new client asks to take me over" — it knows the node and names the
 * asking device. Never carries a salt or pass.
 */
data class TakeoverAsk(
    val node: String,
    val deviceName: String,
    val deviceKind: DeviceKind?,
    val appVersion: String?,
)
