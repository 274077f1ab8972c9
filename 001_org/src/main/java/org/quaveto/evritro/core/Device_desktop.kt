package org.quaveto.evritro.core

import java.net.InetAddress

fun currentDeviceKind(): DeviceKind = DeviceKind.DESKTOP

/** Hrubé OS dle `os.name` JVM; neznámý OS → Linux. */
fun currentDeviceOs(): DeviceOs {
    // A missing os.name becomes empty and falls through to LINUX. Matching is by substring on the
    // lowercased name, and "win" is tested first.
    val name = System.getProperty("os.name").orEmpty().lowercase()
    return when {
        "win" in name -> DeviceOs.WINDOWS
        "mac" in name -> DeviceOs.MACOS
        else -> DeviceOs.LINUX
    }
}

/** Verze z `os.version` JVM. */
fun deviceOsVersion(): String = System.getProperty("os.version").orEmpty().trim()

/** Hostname stroje z `InetAddress.getLocalHost()`, fallback `user.name` / „Počítač“. */
fun deviceDisplayName(): String {
    // A lookup failure or a blank hostname falls through to user.name, then to the fixed label.
    val hostname = runCatching { InetAddress.getLocalHost().hostName }.getOrNull()?.takeIf { it.isNotBlank() }
    if (hostname != null) return hostname
    val user = System.getProperty("user.name")?.takeIf { it.isNotBlank() }
    return user ?: "Počítač"
}
