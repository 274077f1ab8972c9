package org.quaveto.evritro.core

import java.util.Locale

/** JVM reads the country fact from the OS locale — best effort, empty if unset. */
fun systemCountry(): String =
    runCatching { Locale.getDefault().country.uppercase(Locale.ROOT) }.getOrDefault("")
