package org.quaveto.evritro.ui

/**
 * Desktop has no in-app URL player, so this always returns false.
 */
actual fun hasInAppUrlPlayer(): Boolean = false
