@file:JvmName("NearbyCacheKt")

package org.quaveto.evritro.data

/** Store key of the legacy nearby list blob. */
const val NEARBY_CACHE_KEY = "nearby_cache"

/** Node id of the own profile. */
const val MY_PROFILE_NODE = "me"

/** Store key of the last known location fix. */
const val LAST_FIX_KEY = "last_fix"
