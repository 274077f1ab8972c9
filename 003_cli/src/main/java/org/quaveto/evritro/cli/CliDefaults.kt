package org.quaveto.evritro.cli

/** Local transport constants for the CLI node. */
object CliDefaults {
    /** Loopback only. */
    const val HOST = "127.0.0.1"

    /**
     * Default daemon port; the port actually in use is written to PORT_FILE.
     */
    const val PORT = 41417

    /** Data directory name. */
    const val DATA_DIR_NAME = ".psipr-cli"

    /** JVM property overriding the data directory. */
    const val DATA_DIR_PROPERTY = "evritro.dataDir"

    /** Token file inside the data directory. */
    const val TOKEN_FILE = "api.token"

    /** Port file advertising where the daemon listens. */
    const val PORT_FILE = "api.port"

    /** Bearer token size in bytes. */
    const val TOKEN_BYTES = 32

    const val HEADER_AUTH = "Authorization"
    /**
     * The trailing space is part of the prefix, so the token is appended directly after it.
     */
    const val BEARER = "Bearer "
    const val JSON_MIME = "application/json; charset=utf-8"

    /** How long a client waits for a freshly spawned daemon. */
    const val BOOT_WAIT_MS = 3_000L

    /** How long `wall list` waits for a wall refresh. */
    const val WALL_REFRESH_TIMEOUT_MS = 10_000L

    /** Short node-id display prefix. */
    const val ID_PREFIX = 10

    /** Backend for the device-code linking flow: `-Devritro.deviceApi` or EVRITRO_DEVICE_API, else the default. */
    val DEVICE_API_BASE: String
        get() = System.getProperty("evritro.deviceApi") ?: System.getenv("EVRITRO_DEVICE_API")
            ?: "https://pairing-service.example/cli/api"

    /** Pairing state file. */
    const val AUTH_FILE = "cli-auth.json"

    /** Device-code status polling cadence. */
    const val DEVICE_POLL_MS = 3_000L

    /** Give up on device-code approval after 15 minutes. */
    const val DEVICE_TIMEOUT_MS = 15 * 60 * 1_000L

    /** Clone-key size in bytes. */
    const val CLONE_KEY_BYTES = 24

    /** Clone-bundle status polling cadence once the code is approved. */
    const val CLONE_POLL_MS = 15_000L

    /** Give up on the phone-to-CLI clone after this long. */
    const val CLONE_TIMEOUT_MS = 30 * 60 * 1_000L

    /** Largest accepted clone bundle. */
    const val CLONE_MAX_BYTES = 96 * 1024 * 1024

    /** Network timeout for a single clone request. */
    const val CLONE_HTTP_TIMEOUT_S = 120L

    /** Daemon heartbeat period. */
    const val HEARTBEAT_MS = 60_000L

    /** Heartbeat HTTP timeout. */
    const val HEARTBEAT_TIMEOUT_S = 10L

    /** Chosen post mode file (company / worker / personal). */
    const val MODE_FILE = "cli-mode.txt"

    const val MODE_COMPANY = "company"
    const val MODE_WORKER = "worker"
    const val MODE_PERSONAL = "personal"
    /**
     * The only accepted mode names; each matches one of the three constants above.
     */
    val MODES = setOf(MODE_COMPANY, MODE_WORKER, MODE_PERSONAL)

    /** Pairing status strings. */
    const val PAIR_UNPAIRED = "unpaired"
    const val PAIR_PENDING = "pending"
    const val PAIR_APPROVED = "approved"
    const val PAIR_REVOKED = "revoked"
}
