package org.quaveto.evritro.core

const val PEER_ONLINE_WINDOW_MS = 5 * 60_000L
const val NEARBY_RETENTION_MS = 30 * 60_000L

const val GRID_QUERY_KEY = "grid_query"
const val GRID_FILTERS_KEY = "grid_filters" // "0,0,0" ... "1,1,1"

/**
 * Inclusive bound: an announce exactly 30 min (1,800,000 ms) old is still kept.
 */
fun Announce.withinRetention(now: Long): Boolean = now - ts <= NEARBY_RETENTION_MS

/**
 * Strict bound: at exactly 5 min (300,000 ms) a peer is no longer online, though it is still
 * retained.
 */
fun Announce.isOnlineNow(now: Long) = online && !deleted && now - ts < PEER_ONLINE_WINDOW_MS

/**
 * A createdAt of zero or less means unknown and is never new. The window is 86,400,000 ms.
 */
fun Announce.isNewProfile(now: Long) = createdAt > 0L && now - createdAt < 24L * 3600_000L

fun parseGridFilters(raw: String?): GridFilters {
    val p = raw?.split(",") ?: return GridFilters()
    // Anything other than exactly three parts gives defaults. Only "1" sets a flag, so "1,true,0"
    // enables favorites alone.
    return if (p.size == 3) GridFilters(p[0] == "1", p[1] == "1", p[2] == "1") else GridFilters()
}

/**
 * Textový dotaz gridu: case-insensitivní podřetězec nad poli nabídky i profilu
 * (jméno, text, věk, výška, váha, skupiny Hledám/Preference).
 * Prázdný řetězec znamená „shoda vždy".
 */
fun matchesGridQuery(
    announce: Announce,
    profile: Profile?,
    query: String,
    lookingForLabels: Map<String, String> = emptyMap(),
): Boolean {
    if (query.isBlank()) return true
    val lookingFor = LookingFor.split(announce.lookingFor ?: profile?.lookingFor)
    val prefs = Prefs.split(announce.prefs ?: profile?.prefs)
    val fields = listOfNotNull(
        announce.displayName,
        profile?.displayName,
        profile?.bio,
        (announce.age ?: profile?.age)?.toString(),
        (announce.heightCm ?: profile?.heightCm)?.toString(),
        (announce.weightKg ?: profile?.weightKg)?.toString(),
    ) + lookingFor +
        lookingFor.mapNotNull { lookingForLabels[it] } + // i přeložený popisek
        prefs +
        prefs.map { Prefs.label(it) } // i popisky preferencí
    return fields.any { it.contains(query, ignoreCase = true) }
}

/** Vlastní nabídka je vidět vždy, ostatní jen se zobrazitelným profilem. */
fun isGridVisible(announce: Announce, profile: Profile?, isMe: Boolean): Boolean =
    isMe || profile.isDisplayable

fun List<Announce>.applyNearbyFilters(
    filters: GridFilters,
    favorites: Set<String>,
    now: Long,
): List<Announce> = filter { a ->
    val okFav = !filters.favorites || a.nodeId in favorites
    // Enabled filters combine with AND. With none enabled, every announce passes.
    val okOn = !filters.online || a.isOnlineNow(now)
    val okNew = !filters.fresh || a.isNewProfile(now)
    okFav && okOn && okNew
}

/**
 * Řazení po filtrech: shody filtru nahoře, pak ostatní v původním pořadí.
 * Vlastní nabídka zůstává první. Prázdný filtr ⇒ pořadí se nezmění.
 */
fun List<Announce>.orderByNearbyFilters(
    filters: GridFilters,
    favorites: Set<String>,
    now: Long,
    myNodeId: String,
): List<Announce> {
    // An empty myNodeId matches nothing, so announces with an empty nodeId stay among the others.
    val (mine, others) = partition { myNodeId.isNotEmpty() && it.nodeId == myNodeId }
    val hits = others.applyNearbyFilters(filters, favorites, now)
        .map { it.nodeId }.toHashSet()
    // Matching is by nodeId, so announces sharing a nodeId move together.
    val (matched, rest) = others.partition { it.nodeId in hits }
    return mine + matched + rest
}
