package org.quaveto.evritro.core

// Parametry desktopových upozornění: jméno systémového zvuku, doba zobrazení
// a cesta ke zvukovému souboru freedesktop.
private const val NOTIFY_SOUND_NAME = "message-new-instant"

/**
 * The value is in milliseconds, so 3000 means three seconds.
 */
private const val NOTIFY_TIMEOUT_MS = 3000L

private const val NOTIFY_SOUND_FILE = "/usr/share/sounds/freedesktop/stereo/message-new-instant.oga"
