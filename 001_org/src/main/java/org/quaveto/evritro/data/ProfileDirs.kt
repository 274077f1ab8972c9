package org.quaveto.evritro.data

import java.io.File
import java.security.SecureRandom
import org.quaveto.evritro.core.appDataDir

/**
 * Where on disk each profile keeps its data:
 *
 *   root/                  app data dir; also holds the top-level profile's keys
 *   root/media/            top-level profile's blob store
 *   root/media/<pid>/      each secondary profile's blob store
 *   root/keys/<pid>/       each secondary profile's keys
 *   root/profiles/<slot>/  legacy slot data dirs
 */
object ProfileDirs {

    /** Reserved id of the top-level profile. */
    const val ROOT_PID = "root"

    /** App data dir, created on demand. */
    fun root(): File = File(appDataDir()).apply { mkdirs() }

    /** Blob store of [pid]. */
    fun mediaRoot(pid: String): File =
        if (pid == ROOT_PID) File(root(), MEDIA_DIR) else File(File(root(), MEDIA_DIR), pid)

    /** Directory whose entries are the keyslot files of [pid]. */
    fun keysDir(pid: String): File =
        if (pid == ROOT_PID) root() else File(File(root(), KEYS_DIR), pid)

    /** Profile keyslot of [pid]. */
    fun profileKeyFile(pid: String): File = File(keysDir(pid), PROFILE_KEY_FILE)

    /** Media keyslot of [pid]. */
    fun mediaKeyFile(pid: String): File = File(keysDir(pid), MEDIA_KEY_FILE)

    /**
     * Legacy slot data dirs (`root/profiles/<slot>/`) that hold a db, excluding
     * those whose name ends in `.migrated`, sorted by name.
     */
    fun legacySlotDirs(): List<File> =
        File(root(), LEGACY_SLOTS_DIR).listFiles().orEmpty()
            .filter { it.isDirectory && !it.name.endsWith(MIGRATED_SUFFIX) && File(it, DB_FILE).isFile }
            .sortedBy { it.name }

    /** Database file name. */
    const val DB_FILE = "evritro.db"

    /** Profile keyslot file name. */
    const val PROFILE_KEY_FILE = "profile.key"

    /** Media keyslot file name. */
    const val MEDIA_KEY_FILE = "media.key"

    /** Sub-dir of the blob stores. */
    const val MEDIA_DIR = "media"

    /** Holds the keyslots of secondary profiles, see [keysDir]. */
    const val KEYS_DIR = "keys"

    /** Name suffix of a migrated legacy slot dir. */
    const val MIGRATED_SUFFIX = ".migrated"

    /**
     * legacySlotDirs does not exclude dirs with this suffix by name; only MIGRATED_SUFFIX is
     * filtered there.
     */
    const val PRE_DB_SUFFIX = ".pre-db"

    /** Parent dir of the legacy slot dirs. */
    const val LEGACY_SLOTS_DIR = "profiles"

    /** Name prefix of the KCEF cache dirs. */
    const val KCEF_DIR_PREFIX = "kcef-"

    /** Window properties file. */
    const val WINDOW_PROPS_FILE = "window.props"

    /**
     * Eight random bytes, each formatted as two lowercase hex digits, give the 16 chars after `p`,
     * so a pid is always 17 chars. For example, bytes 0x0a and 0xff become "0aff"; a negative byte
     * still prints as two digits. Such a pid holds no separators or dots, so it always passes
     * isValidPid.
     */
    private const val PID_BYTES = 8

    /** A fresh, filename-safe profile id (`p` + 16 hex chars). */
    fun newPid(): String =
        "p" + ByteArray(PID_BYTES).also { SecureRandom().nextBytes(it) }
            .joinToString(separator = "") { "%02x".format(it) }

    /** Rejects blank pids, pids with path separators, and `.`/`..`, before a pid is used to build a path. */
    fun isValidPid(pid: String): Boolean =
        pid.isNotBlank() && pid.none { it == '/' || it == '\\' } && pid != "." && pid != ".."
}
