/*
 * Holds one resource reading, where a null field means no value was obtained.
 */
package org.quaveto.evritro.core

data class ResourceSnapshot(
    val cpuPercent: Double?,
    val batteryPercent: Int?,
    val rxBytes: Long?,
    val txBytes: Long?,
    val memBytes: Long? = null
)
