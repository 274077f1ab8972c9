package org.quaveto.evritro.core

import java.io.File

/** Application data directory for the JVM targets: `-Dpsippr.dataDir` if set, else `~/.psipr`. */
fun appDataDir(): String =
    System.getProperty("evritro.dataDir")
        ?.takeIf { it.isNotBlank() }
        ?: File(System.getProperty("user.home"), ".psipr").absolutePath

/**
 * A best-effort stable per-machine identifier, or null if none was read. Reads the Windows MachineGuid,
 * the macOS IOPlatformUUID or the Linux `/etc/machine-id`; any failure yields null.
 */
fun deviceStableId(): String? = runCatching {
    // A missing os.name falls through to the /etc/machine-id branch.
    val os = (System.getProperty("os.name") ?: "").lowercase()
    val raw = when {
        os.contains("win") -> {
            val out = ProcessBuilder("reg", "query", "HKLM\\SOFTWARE\\Microsoft\\Cryptography", "/v", "MachineGuid")
                .start().inputStream.reader().readText()
            // If REG_SZ is missing, the empty default becomes null below.
            out.substringAfter("REG_SZ", "").trim()
        }
        os.contains("mac") -> {
            val out = ProcessBuilder("ioreg", "-rd1", "-c", "IOPlatformExpertDevice")
                .start().inputStream.reader().readText()
            // Takes the quoted value after "IOPlatformUUID" = ".
            out.substringAfter("\"IOPlatformUUID\" = \"", "").substringBefore("\"")
        }
        else -> File("/etc/machine-id").takeIf { it.exists() }?.readText()?.trim().orEmpty()
    }
    // Blank output from any branch counts as no identifier.
    raw.takeIf { it.isNotBlank() }
}.getOrNull()
