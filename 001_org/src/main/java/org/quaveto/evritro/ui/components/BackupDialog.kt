/*
 * Runs the backup export and import flow as a full-screen Compose dialog driven by a few
 * remembered state values. Before an export, a check on an existing backup file may show an
 * overwrite alert first, while an import first shows a password prompt laid over the dialog. The
 * user then picks categories, plus a file for import, and setting the chosen set starts an effect
 * that calls the core export or import function. That call streams a progress fraction shown as a
 * percentage and bar. When a result arrives, the dialog shows a success or failure message and,
 * after a successful import, starts an app restart.
 */
package org.quaveto.evritro.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material.icons.rounded.FolderOpen
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import kotlinx.coroutines.launch
import org.jetbrains.compose.resources.stringResource
import org.jetbrains.compose.ui.tooling.preview.Preview
import org.quaveto.evritro.core.BackupCategory
import org.quaveto.evritro.core.BackupPick
import org.quaveto.evritro.core.BackupResult
import org.quaveto.evritro.core.backupFileExists
import org.quaveto.evritro.core.exportAppData
import org.quaveto.evritro.core.importPickedBackup
import org.quaveto.evritro.core.pickBackupFile
import org.quaveto.evritro.ui.touchDragScroll
import org.quaveto.evritro.ui.amber
import org.quaveto.evritro.ui.chipBg
import org.quaveto.evritro.ui.preview.PsPreview
import org.quaveto.evritro.ui.theme.PsColors
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.backup_done
import evritro.shared.generated.resources.backup_exists
import evritro.shared.generated.resources.backup_export
import evritro.shared.generated.resources.backup_failed
import evritro.shared.generated.resources.backup_import
import evritro.shared.generated.resources.backup_overwrite_confirm
import evritro.shared.generated.resources.backup_restart
import evritro.shared.generated.resources.backup_select_file
import evritro.shared.generated.resources.blocked
import evritro.shared.generated.resources.cancel
import evritro.shared.generated.resources.my_profile
import evritro.shared.generated.resources.ok
import evritro.shared.generated.resources.settings
import evritro.shared.generated.resources.tab_albums
import evritro.shared.generated.resources.tab_favorites
import evritro.shared.generated.resources.tab_interests
import evritro.shared.generated.resources.tab_messages
import evritro.shared.generated.resources.tab_public

/**
 * Mode value compared against the mode parameter; any value other than this one takes the import
 * branches in the text and the run step.
 */
const val BACKUP_MODE_EXPORT = "export"

/**
 * Mode value that starts the dialog behind the password prompt and requires a picked file before
 * the run button turns active.
 */
const val BACKUP_MODE_IMPORT = "import"

/**
 * Shows the whole backup flow for one mode, calling onDismiss from the cancel buttons, the
 * overwrite alert, the password prompt and the final OK button; password is passed unchanged to
 * the export call and only seeds the import password, which the prompt replaces.
 */
@Composable
fun BackupDialog(
    mode: String,
    onDismiss: () -> Unit,
    password: String? = ""
) {
    var selection by remember {
        // A null selection means the category picker (and, for import, the file picker) is still
        // open. Both modes start there.
        mutableStateOf<Set<BackupCategory>?>(null)
    }
    // File chosen through the import picker; the run step only checks that it is non-null and
    // otherwise reports a failed result.
    var pickedFile by remember { mutableStateOf<BackupPick?>(null) }
    // Fraction written by the export or import callback and read by the percentage text and the
    // progress bar.
    var progress by remember { mutableStateOf(0f) }
    // Stays null while the run is in progress; once set, the dialog switches to the message view
    // and may be closed.
    var result by remember { mutableStateOf<BackupResult?>(null) }
    val scope = rememberCoroutineScope()
    // Three states: null until the check below finishes, false when an export would overwrite a
    // backup and needs confirmation, and true when the run may start.
    var overwriteAsked by remember { mutableStateOf<Boolean?>(null) }
    // Import password; starts as the passed password and is replaced by whatever the password
    // prompt returns.
    var pwd by remember { mutableStateOf(password) }
    // Only import opens with the password prompt, so an export never waits on it.
    var askPassword by remember { mutableStateOf(mode == BACKUP_MODE_IMPORT) }

    // Import never checks for an existing file, so it is set to true at once. Export gets true
    // only when no backup file exists, which skips the alert.
    LaunchedEffect(mode) {
        overwriteAsked = if (mode == BACKUP_MODE_EXPORT) !backupFileExists() else true
    }

    // All three gates must hold before any work runs: categories confirmed, overwrite settled, and
    // no password prompt pending.
    if (selection != null && overwriteAsked == true && !askPassword) {
        // Keyed on the selection, so the run starts once when the set is confirmed and is not
        // repeated on later recompositions with the same set.
        LaunchedEffect(mode, selection) {
            result = if (mode == BACKUP_MODE_EXPORT) {
                // Export uses the password parameter directly, not the value entered in the
                // prompt.
                exportAppData(password.orEmpty(), selection!!) { progress = it }
            } else {
                // The picked file is not passed to the import call; it only guards against running
                // with nothing picked, in which case the result is a plain failure.
                pickedFile?.let { importPickedBackup(pwd.orEmpty(), selection!!) { p -> progress = p } }
                    ?: BackupResult(false)
            }
        }
    }

    // While the check is still null this falls through to the main dialog, so export briefly shows
    // the category picker.
    if (overwriteAsked == false) {
        // Confirming sets the check to true and lets the flow continue; cancelling closes the
        // whole dialog without exporting.
        AlertDialog(
            onDismissRequest = onDismiss,
            confirmButton = {
                TextButton(
                    onClick = { overwriteAsked = true },
                ) { Text(stringResource(Res.string.ok), color = Color.White) }
            },
            dismissButton = {
                TextButton(
                    onClick = onDismiss,
                ) { Text(stringResource(Res.string.cancel), color = Color.White) }
            },
            title = { Text(stringResource(Res.string.backup_exists), color = Color.White) },
            text = { Text(stringResource(Res.string.backup_overwrite_confirm), color = Color.Gray) },
            containerColor = PsColors.Surface
        )
    } else Dialog(
        // closing is only allowed before the run starts or after it has finished
        onDismissRequest = { if (result != null || selection == null) onDismiss() },
        properties = DialogProperties(usePlatformDefaultWidth = false)
    ) {
        // One scroll state is shared by verticalScroll and touchDragScroll, so both move the same
        // content.
        val s = rememberScrollState()
        Column(
            Modifier
                .fillMaxSize()
                .background(Color.Black)
                .verticalScroll(s)
                .touchDragScroll(s)
                .padding(24.dp)
        ) {
            Text(
                if (mode == BACKUP_MODE_EXPORT) stringResource(Res.string.backup_export)
                else stringResource(Res.string.backup_import), color = Color.White,
                fontSize = 26.sp, fontWeight = FontWeight.Bold
            )
            Spacer(Modifier.height(24.dp))
            if (selection == null) {
                // Payments is left out, so it can never be toggled or sent to export or import.
                val all = BackupCategory.entries.filter { it != BackupCategory.Payments }
                // Local working set; every listed category starts switched on, and the set is only
                // copied into selection when the run button is pressed.
                var sel by remember { mutableStateOf(all.toSet()) }
                // Categories missing from this map fall back to their enum name in the row below.
                val labels = mapOf(
                    BackupCategory.Profile to stringResource(Res.string.my_profile),
                    BackupCategory.Interests to stringResource(Res.string.tab_interests),
                    BackupCategory.Favorites to stringResource(Res.string.tab_favorites),
                    BackupCategory.Messages to stringResource(Res.string.tab_messages),
                    BackupCategory.Global to stringResource(Res.string.tab_public),
                    BackupCategory.Albums to stringResource(Res.string.tab_albums),
                    BackupCategory.Blocked to stringResource(Res.string.blocked),
                    BackupCategory.Settings to stringResource(Res.string.settings)
                )
                // One row with a label and a switch per category; each toggle adds or removes that
                // category from the working set.
                all.forEach { cat ->
                    val on = cat in sel
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            labels[cat] ?: cat.name,
                            Modifier.weight(1f),
                            color = Color.White,
                            fontSize = 16.sp
                        )
                        Switch(
                            checked = on,
                            onCheckedChange = { sel = if (it) sel + cat else sel - cat },
                            colors = SwitchDefaults.colors(
                                checkedThumbColor = Color.Black,
                                checkedTrackColor = amber
                            )
                        )
                    }
                }
                Spacer(Modifier.height(16.dp))
                // File chooser tile shown only for import; the picker runs in the composition
                // scope because it suspends.
                if (mode == BACKUP_MODE_IMPORT) Box(
                    Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(12.dp))
                        .background(chipBg)
                        .clickable {
                            // A null result leaves any earlier pick in place rather than clearing
                            // it.
                            scope.launch { pickBackupFile()?.let { pickedFile = it } }
                        }
                        .padding(12.dp), contentAlignment = Alignment.CenterStart
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(
                            imageVector = if (pickedFile != null) Icons.Rounded.Check else Icons.Rounded.FolderOpen,
                            contentDescription = null,
                            modifier = Modifier.size(20.dp),
                            tint = if (pickedFile != null) PsColors.Online else Color.White
                        )
                        Spacer(Modifier.width(10.dp))
                        // Size is divided by 1024 twice, so 3,145,728 bytes shows as 3 MB.
                        Text(pickedFile?.let { "${it.name} · ${it.sizeBytes / 1024 / 1024} MB" }
                            ?: stringResource(Res.string.backup_select_file), color = Color.White,
                            fontWeight = FontWeight.Bold)
                    }
                }
                Spacer(Modifier.weight(1f))
                Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    Box(
                        Modifier
                            .weight(1f)
                            .clip(RoundedCornerShape(12.dp))
                            .background(PsColors.Danger)
                            .clickable { onDismiss() }
                            .padding(vertical = 14.dp), contentAlignment = Alignment.Center
                    ) {
                        Text(
                            stringResource(Res.string.cancel),
                            color = Color.White,
                            fontWeight = FontWeight.Bold
                        )
                    }
                    // Importing needs both a picked file and at least one category, exporting a
                    // category. With an empty set the button stays grey and ignores taps.
                    val ok = (pickedFile != null || mode == BACKUP_MODE_EXPORT) && sel.isNotEmpty()
                    // Pressing this copies the working set into selection, which hides this picker
                    // and, once the gates above hold, starts the run.
                    Box(
                        Modifier
                            .weight(1f)
                            .clip(RoundedCornerShape(12.dp))
                            .background(if (ok) amber else chipBg)
                            .clickable(enabled = ok, onClick = {
                                selection = sel
                            })
                            .padding(vertical = 14.dp), contentAlignment = Alignment.Center
                    ) {
                        Text(
                            stringResource(if (mode == BACKUP_MODE_EXPORT) Res.string.backup_export else Res.string.backup_import),
                            color = if (ok) Color.Black else Color.Gray,
                            fontWeight = FontWeight.Bold
                        )
                    }
                }
            } else if (result == null) {
                // Shown between confirming the selection and receiving a result.
                Box(Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.Center) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        // Progress 0.456 gives 45.6, which is cut to 45 and shown as 45 %.
                        Text(
                            text = "${(progress * 100).toInt()} %",
                            color = Color.White,
                            fontSize = 34.sp,
                            fontWeight = FontWeight.Bold
                        )
                        Spacer(Modifier.height(6.dp))
                        Text(
                            if (mode == BACKUP_MODE_EXPORT) stringResource(Res.string.backup_export)
                            else stringResource(Res.string.backup_import),
                            color = Color.White,
                            fontSize = 16.sp,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis
                        )
                        Spacer(Modifier.height(24.dp))
                        LinearProgressIndicator(
                            progress = { progress },
                            modifier = Modifier.width(220.dp),
                            color = amber
                        )
                    }
                }
            } else {
                // Safe to assert here because this branch is only reached when result is non-null.
                val r = result!!
                // After a successful import the app restarts, started once from the effect below.
                if (r.ok && mode == BACKUP_MODE_IMPORT)
                    LaunchedEffect(Unit) {
                        restartAppAfterDelay()
                    }
                // Failure shows the failed text plus the error on a new line if it is not blank;
                // import success shows the restart text, and export success shows the done text
                // plus the location line when present.
                val msg = if (!r.ok) stringResource(
                    Res.string.backup_failed
                ) + (r.error?.takeIf { it.isNotBlank() }?.let { "\n$it" }
                    ?: "") else if (mode == BACKUP_MODE_IMPORT) stringResource(Res.string.backup_restart)
                else stringResource(Res.string.backup_done) + (r.location?.let { "\n$it" } ?: "")
                Text(msg, color = Color.White, fontSize = 16.sp)
                Spacer(Modifier.weight(1f))
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.Top) {
                    TextButton(
                        onClick = onDismiss,
                    ) { Text(stringResource(Res.string.ok), color = Color.White) }
                }
            }
        }
    }
    // Composed after the full-screen dialog, so the prompt stands over it.
    if (askPassword)
        // Submitting stores the entered password and clears the prompt, which can open the run
        // gate if categories are already confirmed; dismissing closes the whole dialog.
        BackupPasswordDialog({
            pwd = it
            askPassword = false
        }, onDismiss, false)
}

/**
 * Preview of export mode with a no-op dismiss and the default password.
 */
@Preview
@Composable
private fun BackupDialogPreview() {
    PsPreview {
        BackupDialog(BACKUP_MODE_EXPORT, {})
    }
}
