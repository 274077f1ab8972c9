package org.quaveto.evritro.core

/** Marker filenames in a photo album. */
const val GALLERY_ID_MARKER: String = "evritro_id.txt"
const val GALLERY_ID_MARKER_HIDDEN: String = ".evritro_id"


/**
 * Sanitize user-shared now-playing text: keep letters/digits in any script plus whitespace and a
 * small safe punctuation set; collapse spaces/tabs; cap at two non-empty lines. Returns null when
 * nothing displayable remains.
 */
fun sanitizeNowPlaying(raw: String?): String? {
    // Lines are filtered character by character. Blank lines are dropped before take(2), so
    // "a\n\n\nb\nc" yields "a\nb".
    val text = raw?.lineSequence()?.map { line ->
        line.filter { it.isLetterOrDigit() || it.isWhitespace() || it in "-–—_.,:;!?'\"()[]/&+*#@%" }
            .replace(Regex("[ \\t]+"), " ").trim()
    }?.filter { it.isNotEmpty() }?.take(2)?.joinToString("\n")
    // Null for null input, or when every line is empty after filtering.
    return text?.takeIf { it.isNotEmpty() }
}

/** Dispatch: web links open in-app when the toggle is on, else the platform client. */
fun openUrl(url: String) {
    // Every check sees the same normalized string that is finally opened.
    val target = normalizeUrl(url)
    // Checked first, so installer files never reach the in-app browser or the confirm prompt, even
    // with the toggle on.
    if (isInstallFileUrl(target)) {
        // Bare installer/archive file: hand it to the platform handler.
        openPlatformUrl(target)
    } else if (isWebUrl(target) && InAppBrowser.enabled()) {
        InAppBrowser.open(target)
    } else if (ExternalLink.needsConfirm(target)) {
        ExternalLink.request(target) // ask first
    } else {
        openPlatformUrl(target)
    }
}

/**
 * The scheme match ignores case.
 */
private fun isWebUrl(url: String) = url.startsWith("http://", true) || url.startsWith("https://", true)

/** The same decision as [openUrl], minus the confirm gate — for taps the user already confirmed. */
fun openUrlConfirmed(url: String) {
    val target = normalizeUrl(url)
    // Same install-file exclusion as [openUrl], but never asks for confirmation.
    if (isWebUrl(target) && InAppBrowser.enabled() && !isInstallFileUrl(target)) InAppBrowser.open(target)
    else openPlatformUrl(target)
}

/** Whether the URL path (query and fragment ignored) ends with a known install-file extension. */
fun isInstallFileUrl(url: String): Boolean {
    // Query and fragment are cut so trailing parameters can't hide the extension, and the path is
    // lowercased before comparing.
    val path = url.substringBefore('?').substringBefore('#').lowercase()
    return InstallFileExt.ALL.any { path.endsWith(it) }
}

/** Opens the normalized URL directly with the platform. */
fun openUrlExternally(url: String) = openPlatformUrl(normalizeUrl(url))

/** Google Maps directions link to a free-text address. */
fun mapsDirectionsUrl(address: String): String =
    "https://www.google.com/maps/dir/?api=1&destination=${urlEncode(address)}"

/** Bolt "request a ride" web page (bolt.eu), with the pickup coords prefilled when known. */
fun boltRideWebUrl(lat: Double?, lng: Double?): String =
    if (lat != null && lng != null) "https://bolt.eu/en/rides/?pickup_lat=$lat&pickup_lng=$lng"
    else "https://bolt.eu/en/rides/"

/** OpenStreetMap directions to (lat,lng). */
fun osmDirectionsUrl(lat: Double, lng: Double): String =
    "https://www.openstreetmap.org/directions?to=$lat%2C$lng"

/** Bolt web "request a ride" page with the trip prefilled (from→to coords). */
fun boltWebUrl(fromLat: Double, fromLng: Double, toLat: Double, toLng: Double): String =
    "https://bolt.eu/en/rides/?pickup_lat=$fromLat&pickup_lng=$fromLng" +
        "&destination_lat=$toLat&destination_lng=$toLng"
