/*
 * Builds a ResourceSnapshot from process CPU load, AppByteCounter's rx and tx counts, and used JVM
 * heap, always leaving battery null.
 */
package org.quaveto.evritro.core

import java.lang.management.ManagementFactory

fun currentResourceSnapshot(): ResourceSnapshot {
    val os = ManagementFactory.getOperatingSystemMXBean()
        as? com.sun.management.OperatingSystemMXBean
    // A failed cast or negative load gives null; a load of 0.25 becomes 25.0 percent.
    val cpu = os?.processCpuLoad?.takeIf { it >= 0 }?.let { it * 100 }
    val (rx, tx) = AppByteCounter.snapshot()
    val rt = Runtime.getRuntime()
    val mem = rt.totalMemory() - rt.freeMemory()
    return ResourceSnapshot(cpu, null, rx, tx, mem)
}
