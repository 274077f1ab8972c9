package org.quaveto.evritro.core

/** Group chats = preference groups + user-added boards. */
object ChatGroups {
    /**
     * EvriTro's own public boards. Their names are reserved, so a user can
     * never create boards with these names.
     */
    const val EMERGENCY_BOARD = "evritro-emergency-help"
    const val LOST_FOUND_BOARD = "evritro-lost-found"
    val RESERVED_BOARDS = setOf(EMERGENCY_BOARD, LOST_FOUND_BOARD)

    /** Profile groups ordered by popularity. */
    fun ranked(profileValues: Collection<String>): List<ChatGroup> =
        PrefsPopularity.ranked(profileValues).map { ChatGroup(it, label(it)) }

    /**
     * A null code becomes "", which callers then filter out.
     */
    fun canon(code: String?) = code.orEmpty().trim().lowercase()

    fun label(code: String) = when {
        SuperPromo.isMarker(code) -> "EvriTro"
        code in Prefs.ALL -> Prefs.label(code)
        code.isNotEmpty() -> code[0].uppercase() + code.substring(1)
        else -> code
    }

    /**
     * Prioritized board list: my current groups first, then profile groups
     * and seen boards ranked by activity, then by profile popularity.
     * Canonical-keyed so case can't split a board.
     */
    fun rankedForMe(
        mine: Collection<String>,
        profileValues: Collection<String>,
        activity: Map<String, GroupActivity>,
    ): List<ChatGroup> {
        // The first occurrence of a code sets its priority, since duplicates are dropped after
        // canonicalizing.
        val minePriority = mine.flatMap { Prefs.split(it) }.map { canon(it) }
            .filter { it.isNotEmpty() }.distinct()
        val byProfiles = PrefsPopularity.counts(profileValues)
            .entries.groupBy { canon(it.key) }.mapValues { e -> e.value.sumOf { it.value } }
        val all = (minePriority +
            PrefsPopularity.ranked(profileValues).map { canon(it) } +
            activity.keys.map { canon(it) })
            .filter { it.isNotEmpty() }.distinct()
        // Codes from mine keep their order in mine. All others tie at Int.MAX_VALUE and fall to
        // the activity keys, then to profile counts. The sort is stable, so full ties keep the
        // order of all.
        val sorted = all.sortedWith(
            compareBy<String> { minePriority.indexOf(it).takeIf { i -> i >= 0 } ?: Int.MAX_VALUE }
                .thenByDescending { activity[it]?.participants ?: 0 }
                .thenByDescending { activity[it]?.messages ?: 0 }
                .thenByDescending { activity[it]?.lastTs ?: 0L }
                .thenByDescending { byProfiles[it] ?: 0 })
        return sorted.map { ChatGroup(it, label(it)) }
    }

    /** Aggregate (canonical code → activity) from raw message coordinates. */
    fun activity(messages: Collection<Triple<String, String, Long>>): Map<String, GroupActivity> =
        messages.groupBy { canon(it.first) }.mapValues { (_, ms) ->
            GroupActivity(ms.map { it.second }.distinct().size, ms.size, ms.maxOf { it.third })
        }
}
