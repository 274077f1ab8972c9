package org.quaveto.evritro.vm

/** Serves one part of a transfer through the app's content provider. */
internal class PartServer(private val appState: AppState) {
    suspend operator fun invoke(tid: String, seq: Int): ByteArray? {
        // seq is not checked against servedTotal here; a null result passes through.
        return appState.contentProvider.servePart(tid, seq)
    }
}
