package org.quaveto.evritro.core

/** Background stay is not supported on Desktop. */
actual fun backgroundStaySupported(): Boolean = false

/**
 * Ignores enabled, matching backgroundStaySupported returning false on Desktop.
 */
actual fun setBackgroundStay(enabled: Boolean) { /* no-op */ }
