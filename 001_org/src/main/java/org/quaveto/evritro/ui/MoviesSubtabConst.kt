/*
 * Groups constants for search timing and action-button sizes in dp.
 */
package org.quaveto.evritro.ui

object MoviesSubtabConst {
    const val MIN_QUERY_LENGTH = 3
    /**
     * The delay is in milliseconds.
     */
    const val SEARCH_DEBOUNCE_MS = 600L
    const val SEARCH_POST_PREFIX = "prehraj-search:"

    // Maße der Aktions-Buttons in dp.
    const val ACTION_SIZE_DP = 34
    const val ACTION_ICON_DP = 18
    const val ACTION_INSET_DP = 10
    const val ACTION_GAP_DP = 8
}
