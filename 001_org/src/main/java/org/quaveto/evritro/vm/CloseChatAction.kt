package org.quaveto.evritro.vm

// закрыть чат: отметить прочитанным и обновить список бесед
class CloseChatAction(private val peer: String?, private val appState: AppState) {
    suspend operator fun invoke() {
        // A null peer skips marking read, but conversations are still refreshed.
        peer?.let { appState.markRead(it) }
        appState.refreshConversations()
    }
}
