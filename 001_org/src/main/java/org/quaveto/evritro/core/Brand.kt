package org.quaveto.evritro.core

/** The app's display name. */
const val BRAND_NAME = "EvriTro"

// Case-insensitive "evritro" → canonical "EvriTro".
private val BRAND_RE = Regex("(?i)$BRAND_NAME")
fun brandEvritro(text: String): String = text.replace(BRAND_RE, BRAND_NAME)
