package org.quaveto.evritro.core

object PrefsAffinity {
    const val MATCH_THRESHOLD: Double = 0.8

    fun score(mine: String?, theirs: String?): Double {
        val a = families(mine)
        val b = families(theirs)
        // Guards the division below against zero.
        if (a.isEmpty() || b.isEmpty()) return 0.0
        val common = a.intersect(b).size.toDouble()
        // Dividing by the smaller set makes a subset score 1.0; {A,B} against {A,C,D} shares one
        // of two, giving 0.5.
        return common / minOf(a.size, b.size).toDouble()
    }

    /** True when the score reaches [MATCH_THRESHOLD]. */
    fun matches(mine: String?, theirs: String?): Boolean = score(mine, theirs) >= MATCH_THRESHOLD

    // Unknown codes count as themselves; known families count only when they are orientations.
    private fun families(joined: String?): Set<String> = Prefs.split(joined).mapNotNull { code ->
        val family = PrefFamily.of(code) ?: return@mapNotNull code.trim().lowercase()
        family.takeIf { it.orientation }?.name
    }.toSet()
}
