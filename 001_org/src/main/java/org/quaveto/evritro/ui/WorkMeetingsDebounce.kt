package org.quaveto.evritro.ui

/** Debounce delay for recomputing meetings after an interaction. */
internal object WorkMeetingsDebounce {
    /**
     * In milliseconds. One recompute runs 800 ms after the last interaction.
     */
    const val RECOMPUTE_DEBOUNCE_MS = 800L
}
