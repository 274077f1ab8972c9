package org.quaveto.evritro.core

/** The star rating a peer's profile carries; 0 when the profile is unknown or has none. */
fun peerStars(profile: Profile?): Int = profile?.stars ?: 0
