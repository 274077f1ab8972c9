package org.quaveto.evritro.core

/** Desktop build: there is never a pending crash report. */
fun readPendingCrashReport(): PendingCrashReport? = null

/**
 * This is the desktop actual for the shared declaration.
 */
fun clearPendingCrashReport() {
    // No-op: there is no pending crash report to clear on this platform.
}
