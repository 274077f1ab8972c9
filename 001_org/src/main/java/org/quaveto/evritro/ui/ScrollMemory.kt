package org.quaveto.evritro.ui

/**
 * Process-lifetime memory of scroll positions, shared by [rememberSavedScrollState],
 * [rememberSavedListState] and [rememberSavedGridState]. Keys are "[LocalScrollScope]#[name]". Holds only
 * small (index, offset) pairs and has no eviction. Non-Compose code and data readers can use it directly.
 */
object ScrollMemory {
    private const val SCOPE_SEP: Char = '#'

    /**
     * Entries are never removed, so they stay for the life of the process.
     */
    private val positions = LinkedHashMap<String, Pair<Int, Int>>()

    fun keyOf(scope: String, name: String): String = "$scope$SCOPE_SEP$name"

    /** Saved (firstVisibleIndex, firstVisibleOffset), or (0, 0) if never saved. */
    fun read(key: String): Pair<Int, Int> = positions[key] ?: (0 to 0)

    fun write(key: String, index: Int, offset: Int) {
        // A later write for the same key replaces the earlier pair.
        positions[key] = index to offset
    }
}
