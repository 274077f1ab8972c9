package org.quaveto.evritro.core

/**
 * Crash report from the previous (crashed) run:
 * * [subject]/[body] are the mail contents.
 * * [logBase64] is an attached log bundle, or null when there is none.
 */
data class PendingCrashReport(
    val subject: String,
    val body: String,
    val logBase64: String?,
)
