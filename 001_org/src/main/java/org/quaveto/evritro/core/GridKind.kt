package org.quaveto.evritro.core

/** Kinds of entries a grid can show. */
enum class GridKind {
    /**
     * Declaration order drives next(): Lawyers wraps to People, and reordering changes the cycle.
     */
    People, Restaurants, Businesses, Rides, Doctors, Lawyers;

    /** Advance to the next kind (wraps). */
    fun next(): GridKind = entries[(ordinal + 1) % entries.size]
}
