/*
 * Detects app versions whose automatic update is broken and builds a notice that sends users to a
 * manual download instead. isBroken checks a version against the fixed BROKEN_FROM to BROKEN_TO
 * range using isNewerVersion. message puts the update page, the direct APK link and the AppImage
 * link into one Czech and one English sentence.
 */
package org.quaveto.evritro.core

object UpdateRepair {
    const val BROKEN_FROM = "1.0.223"
    const val BROKEN_TO = "1.0.226"

    const val APK_URL = "https://downloads.example/EvriTro.apk"
    const val APPIMAGE_URL = "https://downloads.example/EvriTro.AppImage"
    const val UPDATE_PAGE_URL = "https://downloads.example/update.html"
    const val SENT_KEY = "update_repair_sent"

    fun isBroken(ver: String?): Boolean {
        // Null or blank versions are never treated as broken.
        if (ver.isNullOrBlank()) return false
        // v rozbitém rozsahu mezi BROKEN_FROM a BROKEN_TO
        return !isNewerVersion(BROKEN_FROM, ver) && !isNewerVersion(ver, BROKEN_TO)
    }

    fun message(ver: String): String = buildString {
        // The page URL must stay on the first line because both sentences below tell the user to
        // tap the link above.
        append(UPDATE_PAGE_URL).append('\n')
        append("EvriTro ").append(ver)
            .append(": automatická aktualizace v této verzi nefunguje. Klepni na odkaz nahoře, na stránce na Stáhnout a nainstaluj novou verzi (přímý soubor: ")
            .append(APK_URL).append(", desktop: ").append(APPIMAGE_URL).append("). Data zůstanou.").append('\n')
        append("EvriTro ").append(ver)
            .append(": automatic update is broken in this version. Tap the link above, then Download, and install the new version (direct file: ")
            .append(APK_URL).append(", desktop: ").append(APPIMAGE_URL).append("). Your data stays.")
    }
}
