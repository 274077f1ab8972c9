/*
 * Sends a picked file to a peer through AppState and shows a toast for each result other than
 * success.
 */
package org.quaveto.evritro.ui

import org.quaveto.evritro.core.PickedFile
import org.quaveto.evritro.vm.AppState
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.file_old_peer
import evritro.shared.generated.resources.file_too_big

private class SendFileAction(
    private val state: AppState,
    private val peer: String,
    private val file: PickedFile,
) {
    suspend operator fun invoke() {
        when (state.sendFile(peer, file.name, file.bytes)) {
            // A successful send shows nothing.
            AppState.FileSendResult.SENT -> {}
            AppState.FileSendResult.TOO_BIG -> AppToast.show(Res.string.file_too_big)
            AppState.FileSendResult.OLD_PEER -> AppToast.show(Res.string.file_old_peer)
            // An unknown peer gets the same message as an old peer.
            AppState.FileSendResult.UNKNOWN_PEER -> AppToast.show(Res.string.file_old_peer)
        }
    }
}
