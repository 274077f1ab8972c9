package org.quaveto.evritro.core

// Probability cutoff for wall NSFW scores.
object WallNsfw {
    /**
     * On the same 0..1 scale that nsfwProb returns.
     */
    const val THRESHOLD = 0.85f
}
