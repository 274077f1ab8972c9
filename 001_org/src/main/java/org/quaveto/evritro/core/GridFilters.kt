package org.quaveto.evritro.core

/** Filter toggles for the grid: favorites, online and fresh entries. */
data class GridFilters(
    val favorites: Boolean = false,
    val online: Boolean = false,
    val fresh: Boolean = false,
)
