package org.quaveto.evritro.data

import org.quaveto.evritro.core.installStamp

/**
 * Маркер бэкапа: версия (1.0.x) префиксом, installStamp() — суффикс
 * per-install ("-", если его нет).
 */
fun dbBackupMarker(): String = "1.0.248|${installStamp() ?: "-"}"
