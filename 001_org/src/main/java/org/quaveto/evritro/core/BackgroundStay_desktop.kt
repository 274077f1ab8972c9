package org.quaveto.evritro.core

/** Background stay is not supported on Desktop. */
fun backgroundStaySupported(): Boolean = false

/**
 * Ignores enabled, matching backgroundStaySupported returning false on Desktop.
 */
fun setBackgroundStay(enabled: Boolean) { /* no-op */ }
