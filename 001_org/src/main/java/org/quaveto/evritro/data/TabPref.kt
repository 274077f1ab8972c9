package org.quaveto.evritro.data

/** A main tab's stored preference: hidden or shown, and its place in the tab order. */
data class TabPref(
    val name: String,
    val hidden: Boolean,
    val ord: Int,
)
