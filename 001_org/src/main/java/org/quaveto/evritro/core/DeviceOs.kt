/*
 * Maps each device OS to a lowercase code; ofCode returns null for a null or unknown code rather
 * than a default.
 */
package org.quaveto.evritro.core

/**
 * OS zařízení s kódem pro přenos.
 */
enum class DeviceOs(val code: String) {
    ANDROID("android"),
    IOS("ios"),
    WINDOWS("windows"),
    MACOS("macos"),
    LINUX("linux"),
    WEB("web");

    companion object {
        fun ofCode(code: String?): DeviceOs? = entries.firstOrNull { it.code == code }
    }
}
