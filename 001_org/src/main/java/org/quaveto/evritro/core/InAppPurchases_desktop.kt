package org.quaveto.evritro.core

/**
 * The desktop build always offers paid features.
 */
actual fun paidFeaturesOffered(): Boolean = true
