package org.quaveto.evritro.vm

// A spam report: [reporter] flagged [target] for [reason] at [ts].
data class SpamReport(
    val target: String,
    val reporter: String,
    val reason: String,
    val ts: Long
)
