/*
 * Scores halve every seven days, and bumped adds one point to the decayed value. A score map
 * round-trips through a semicolon-separated text form.
 */
package org.quaveto.evritro.core

const val MILLIS_PER_DAY = 86_400_000L
const val BEHAVIOR_HALF_LIFE_MS = 7L * MILLIS_PER_DAY

fun BehaviorScore.decayed(now: Long): Double {
    // A timestamp in the future clamps to age zero, so the value comes back unchanged.
    val age = (now - ts).coerceAtLeast(0L)
    // No time elapsed, nothing to decay.
    if (age == 0L) return value
    // Halve once per whole half-life, then interpolate linearly within the partial one.
    val halves = age.toDouble() / BEHAVIOR_HALF_LIFE_MS
    var result = value
    var whole = halves.toInt()
    while (whole-- > 0) result *= 0.5
    // For example, a value of 4 at 1.5 half-lives halves once to 2, then times 0.75 gives 1.5.
    result *= (1.0 - 0.5 * (halves - halves.toInt()))
    return result
}

fun BehaviorScore.bumped(now: Long): BehaviorScore =
    BehaviorScore(decayed(now) + 1.0, now)

/**
 * Each entry is written as name=value@ts, for example chat=2.5@1000.
 */
fun Map<Behavior, BehaviorScore>.encode(): String =
    entries.joinToString(";") { (b, s) ->
        "${b.name.lowercase()}=${s.value}@${s.ts}"
    }

fun decodeBehaviorScores(raw: String?): Map<Behavior, BehaviorScore> {
    if (raw == null) return emptyMap()
    // Malformed entries and unknown names are dropped, so an empty string yields an empty map. If
    // a behavior repeats, its last entry wins.
    return raw.split(";").mapNotNull {
        val name = it.substringBefore("=", "")
        val valStr = it.substringAfter("=", "").substringBefore("@")
        val tsStr = it.substringAfter("@", "")
        val value = valStr.toDoubleOrNull() ?: return@mapNotNull null
        val ts = tsStr.toLongOrNull() ?: return@mapNotNull null
        val b = Behavior.entries.firstOrNull { e -> e.name.equals(name, true) }
            ?: return@mapNotNull null
        b to BehaviorScore(value, ts)
    }.toMap()
}

/**
 * Returns null for an empty map, or when the best decayed score is not positive.
 */
fun Map<Behavior, BehaviorScore>.topBehavior(now: Long): Behavior? =
    maxByOrNull { it.value.decayed(now) }?.takeIf { it.value.decayed(now) > 0.0 }?.key
