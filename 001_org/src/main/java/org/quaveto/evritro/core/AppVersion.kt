package org.quaveto.evritro.core

/**
 * App version label shown in the UI.
 */
const val APP_VERSION: String = "1.0.248"
