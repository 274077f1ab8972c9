package org.quaveto.evritro.vm

/** Total number of parts the content provider serves for a transfer. */
internal class ServedTotal(private val appState: AppState) {
    suspend operator fun invoke(tid: String): Int? {
        // The provider's count is returned unchanged, with no caching here.
        return appState.contentProvider.servedTotal(tid)
    }
}
