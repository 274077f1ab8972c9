package org.quaveto.evritro.ui.components

import androidx.compose.runtime.MutableState
import org.quaveto.evritro.core.BackupPick
import org.quaveto.evritro.core.pickBackupFile

/** Prompts the user to pick a backup file (see [pickBackupFile]), storing it in
 *  [pickedFile]. Leaves [pickedFile] unchanged when nothing was picked.
 */
suspend fun pickBackupFileInto(pickedFile: MutableState<BackupPick?>) {
    // Only a non-null result is assigned, so cancelling the picker keeps any earlier selection.
    pickBackupFile()?.let { pickedFile.value = it }
}
