package org.quaveto.evritro.core

import java.util.Locale

// JVM desktop: notifikace jsou povolené, pokud je dostupný `notify-send` a
// gsettings GNOME je nevypíná (ani globálně, ani pro aplikaci `evritro`).

private const val GNOME_NOTIFY_SCHEMA = "org.gnome.desktop.notifications"
private const val GNOME_APP_SCHEMA = "org.gnome.desktop.notifications.application"
/**
 * gsettings requires a relocatable schema path to end with "/".
 */
private const val GNOME_APP_PATH = "/org/gnome/desktop/notifications/application/evritro/"

/** Zavolá `gsettings` s danými argumenty a vrátí jeho oříznutý standardní výstup;
 * `null` když příkaz selhal nebo nic nevypsal. */
private fun gsettings(vararg args: String): String? {
    return try {
        val process = ProcessBuilder(listOf("gsettings", *args))
            .redirectErrorStream(false)
            .start()
        // Stdout is read to the end before waitFor. Stderr is not merged in.
        val out = process.inputStream.bufferedReader().readText().trim()
        if (process.waitFor() == 0 && out.isNotEmpty()) out else null
    } catch (_: Throwable) {
        null
    }
}

private fun isLinux(): Boolean =
    (System.getProperty("os.name") ?: "").lowercase(Locale.ROOT).contains("linux")

fun refreshNotificationPermission() {
    if (!isLinux()) return // desktop není linux, notifikace nemáme
    val hasNotifySend = try {
        // A missing binary or a nonzero exit both count as unavailable.
        ProcessBuilder("notify-send", "--version").start().waitFor() == 0
    } catch (e: Throwable) {
        false
    }
    val globalNotifications = gsettings("get", GNOME_NOTIFY_SCHEMA, "show-banners")
    val appEnabled = gsettings(
        "get",
        "$GNOME_APP_SCHEMA:$GNOME_APP_PATH",
        "enable",
    )
    val showBannersApp = gsettings(
        "get",
        "$GNOME_APP_SCHEMA:$GNOME_APP_PATH",
        "show-banners",
    )
    // Only a literal "false" denies. A null result from missing gsettings or an unknown key still
    // allows.
    val permission =
        hasNotifySend
            && globalNotifications != "false" && appEnabled != "false"
            && showBannersApp != "false"
    NotificationPermission.granted.value = permission
}

fun openNotificationSettings() {
    if (!isLinux()) return // desktop není linux, notifikace nemáme
    try {
        // Launched without waiting, and the exit status is never checked.
        ProcessBuilder("gnome-control-center", "notifications").start()
    } catch (e: Throwable) {
        println("nastavení notifikací se nepodařilo otevřít: $e")
    }
}
