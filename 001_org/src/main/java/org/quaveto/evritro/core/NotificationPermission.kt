package org.quaveto.evritro.core

import kotlinx.coroutines.flow.MutableStateFlow

// Výchozí stav true; na Linuxu ho aktualizuje refreshNotificationPermission.
object NotificationPermission {
    /**
     * Non-Linux desktops skip the refresh, so they keep reporting true.
     */
    val granted = MutableStateFlow(true)
}
