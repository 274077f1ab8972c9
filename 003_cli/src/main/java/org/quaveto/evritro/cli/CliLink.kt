package org.quaveto.evritro.cli

import java.io.File
import kotlinx.serialization.json.Json
import org.quaveto.evritro.cli.dto.CliAuthState

/**
 * The paired companion link: the pairing state plus the daily-use mode. Reads and writes the small
 * files under the data dir.
 */
class CliLink(private val dataDir: File) {
    private val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }

    /** Whether the last heartbeat reached the server. Volatile as it is written by the heartbeat thread. */
    @Volatile
    var online: Boolean = false
        set(value) { field = value }

    /** The paired link's auth state, or null if not paired or the file can't be read. */
    fun auth(): CliAuthState? {
        val file = CliPaths.authFile(dataDir)
        if (!file.isFile) return null
        return try {
            json.decodeFromString(CliAuthState.serializer(), file.readText())
        } catch (_: Exception) {
            // An unreadable or malformed file is treated the same as not paired.
            null
        }
    }

    fun saveAuth(state: CliAuthState) {
        CliPaths.authFile(dataDir).writeText(json.encodeToString(CliAuthState.serializer(), state))
    }

    /** Bare pairing status for display, or "unpaired". */
    fun pairing(): String = auth()?.status ?: "unpaired"

    /** The approved link, or null when there is none. */
    fun approved(): CliAuthState? = auth()?.takeIf { it.status == "approved" }

    /** Flips the auth file to "revoked". */
    fun revoke() {
        // Does nothing when there is no readable auth file.
        auth()?.let { saveAuth(it.copy(status = "revoked")) }
    }

    fun savedMode(): String? {
        val file = CliPaths.modeFile(dataDir)
        if (!file.isFile) return null
        // Text that is not a known mode counts as no saved mode, so mode() uses the fallback.
        return file.readText().trim().takeIf { it in CliDefaults.MODES }
    }

    fun saveMode(mode: String) {
        CliPaths.modeFile(dataDir).writeText(mode)
    }

    /**
     * The mode the daemon actually runs in: the saved choice, unless it no longer fits the paired
     * identity (company gone) — then the best one that still works.
     */
    fun mode(hasCompany: Boolean, hasWorkerCard: Boolean = false): String {
        // Company wins over worker, and worker wins over personal. Example: saved "company", no
        // company, worker card present gives "worker".
        val fallback = when {
            hasCompany -> "company"
            hasWorkerCard -> "worker"
            else -> "personal"
        }
        return when (val saved = savedMode()) {
            "company" -> if (hasCompany) saved else fallback
            "worker" -> if (hasWorkerCard) saved else fallback
            // Any other valid saved mode, such as "personal", is kept whatever the identity has.
            null -> fallback
            else -> saved
        }
    }
}
