package org.quaveto.evritro.ui

/** Varianty nabíhacího efektu splash obrazovky. */
internal enum class SplashIntro { Crt, Fluorescent, Focus, Crossfade }
