package org.quaveto.evritro

import java.io.File
import org.quaveto.evritro.core.appDataDir

fun platformName(): String {
    return "$PLATFORM_DESKTOP_PREFIX (JVM)"
}

// ~packaged builds set jpackage.app-path; a raw run doesn't, so it counts as debug
fun isDebugBuild(): Boolean {
    return System.getProperty("jpackage.app-path") == null
}

fun isOwnProfileDebugEnabled(): Boolean {
    return false
}

// ~an executable AppImage is relaunched with its output appended to desktop.log,
// ~otherwise the current JVM command is respawned; then this process exits
fun restartApp() {
    // Any launch failure is swallowed, so the exit below always runs.
    runCatching {
        val logTarget = File(appDataDir(), "desktop.log")
        val appImage = System.getenv("APPIMAGE")?.takeIf { File(it).canExecute() }
        if (appImage != null) {
            ProcessBuilder(appImage)
                .redirectOutput(ProcessBuilder.Redirect.appendTo(logTarget))
                .redirectErrorStream(true)
                .start()
        } else {
            val handle = ProcessHandle.current()
            val info = handle.info()
            // With no known command nothing is respawned, but the process still exits.
            val cmd = info.command().orElse(null) ?: return@runCatching
            // The system's record keeps each argument whole (-jar, spaces). It is missing for a long
            // class path, and then the JVM's own record of its start is used.
            val rt = java.lang.management.ManagementFactory.getRuntimeMXBean()
            val args = info.arguments().orElse(null)?.toList()
                ?: (rt.inputArguments + listOf("-cp", rt.classPath) + System.getProperty("sun.java.command").split(' '))
            // The new process shares this process's standard streams.
            ProcessBuilder(listOf(cmd) + args).inheritIO().start()
        }
    }
    kotlin.system.exitProcess(0)
}
