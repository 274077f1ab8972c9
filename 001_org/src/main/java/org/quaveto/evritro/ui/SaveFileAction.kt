/*
 * A callback that saves a received file to downloads in a coroutine launched on the chat scope. It
 * checks the demo limit first, then loads the bytes, and reports the result with one of three
 * toasts.
 */
package org.quaveto.evritro.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import org.quaveto.evritro.core.DemoLimit
import org.quaveto.evritro.core.FilePayload
import org.quaveto.evritro.core.saveFileToDownloads
import org.quaveto.evritro.vm.AppState

import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.file_not_ready
import evritro.shared.generated.resources.file_save_failed
import evritro.shared.generated.resources.file_saved

class SaveFileAction(private val chatScope: CoroutineScope, private val state: AppState) :
    (FilePayload) -> Unit {
    override fun invoke(file: FilePayload) {
        chatScope.launch {
            // If the demo limit for downloads blocks, this coroutine stops before it reads the
            // bytes or shows any toast.
            if (state.demoBlocks(DemoLimit.DOWNLOAD)) return@launch
            val bytes = state.fileBytes(file.tid)
            // A null result from fileBytes for the file's tid shows the not-ready toast, and no
            // save is tried.
            if (bytes == null) {
                AppToast.show(Res.string.file_not_ready)
            } else {
                // The Boolean result of saveFileToDownloads chooses between the saved toast and
                // the failed toast.
                if (saveFileToDownloads(file.name, bytes))
                    AppToast.show(Res.string.file_saved)
                else
                    AppToast.show(Res.string.file_save_failed)
            }
        }
    }
}
