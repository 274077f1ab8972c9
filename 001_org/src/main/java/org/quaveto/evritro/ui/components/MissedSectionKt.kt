/*
 * Caps how many items buildMissedSummary keeps in each section.
 */
@file:JvmName("MissedSectionKt")

package org.quaveto.evritro.ui.components

const val MISSED_ITEMS_PER_SECTION = 3
