package org.quaveto.evritro.core

import java.util.Locale

/** JVM reads the language fact from the OS locale — best effort, empty if unset. */
fun systemLanguage(): String =
    runCatching { Locale.getDefault().language.lowercase(Locale.ROOT).take(2) }.getOrDefault("")
