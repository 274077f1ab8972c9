package org.quaveto.evritro.core

/** Title and optional URL of what is currently playing. */
data class NowPlayingInfo(val title: String, val url: String?)
