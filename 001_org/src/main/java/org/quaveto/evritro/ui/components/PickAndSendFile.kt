package org.quaveto.evritro.ui.components

import org.quaveto.evritro.core.PickedFile
import org.quaveto.evritro.core.pickAnyFile

/**
 * Opens a file through the per-platform [pickAnyFile] call and hands the
 * result to [onPickFile], if a file was picked and a callback is set.
 */
suspend fun pickAndSendFile(onPickFile: ((PickedFile) -> Unit)?) {
    val file = pickAnyFile() ?: return
    // With a null callback the picker still opens, but the file is dropped.
    onPickFile?.invoke(file)
}
