package org.quaveto.evritro.cli

import java.io.File

/**
 * Data-dir resolution + the file names the desktop CLI uses.
 *
 * The resolved directory is exported as the `evritro.dataDir` system property.
 */
object CliPaths {
    /**
     * Resolves the data directory. A non-blank explicit override wins; otherwise reuse a
     * `evritro.dataDir` already exported; otherwise fall back to `~/.psipr-cli/`.
     */
    fun dataDir(override: String? = null): File {
        val dir = override?.takeIf { it.isNotBlank() }?.let { File(it) }
            ?: System.getProperty("evritro.dataDir")?.takeIf { it.isNotBlank() }?.let { File(it) }
            ?: File(System.getProperty("user.home"), ".psipr-cli")
        // An existing directory is fine here, because the mkdirs result is not checked.
        dir.mkdirs()
        // Exporting the path lets later calls without an override resolve to this same directory.
        System.setProperty("evritro.dataDir", dir.absolutePath)
        return dir
    }

    fun tokenFile(dir: File): File = File(dir, "api.token")
    fun portFile(dir: File): File = File(dir, "api.port")
    fun authFile(dir: File): File = File(dir, "cli-auth.json")
    fun modeFile(dir: File): File = File(dir, "cli-mode.txt")
}
