package org.quaveto.evritro.core

/** Forma zařízení s kódem pro přenos. */
enum class DeviceKind(val code: String) {
    /** Telefon. */
    PHONE("phone"),

    /** Tablet. */
    TABLET("tablet"),

    /** Desktopová aplikace. */
    DESKTOP("desktop"),

    /** Webový klient. */
    WEB("web");

    companion object {
        /**
         * An unknown or null code yields null rather than a default, so callers must handle it.
         */
        fun ofCode(code: String?): DeviceKind? = entries.firstOrNull { it.code == code }
    }
}
