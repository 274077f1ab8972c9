/*
 * Suspending wrapper that runs recoverOrphanedSendingMessages on this AppState.
 */
package org.quaveto.evritro.vm

internal suspend fun AppState.recoverOrphans() {
    recoverOrphanedSendingMessages()
}
