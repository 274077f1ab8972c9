/*
 * Shows bug report mails in two virtual folders, inbox and archive, with pull-to-refresh and a
 * button that starts a new report. The composable filters the shared report list by whether a
 * mail's state is "archived" and compares that with the selected tab. Row actions go through
 * openAttachment, which sets the mail and file index only when attachments are allowed and the
 * index exists. The dialog at the end reads that pair, and closing the dialog clears it.
 */
package org.quaveto.evritro.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.Archive
import androidx.compose.material.icons.rounded.Inbox
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import org.jetbrains.compose.resources.stringResource
import org.quaveto.evritro.core.ReportMail
import org.quaveto.evritro.ui.components.NotesTabs
import org.quaveto.evritro.ui.components.RefreshableEmpty
import org.quaveto.evritro.ui.components.SegmentTab
import org.quaveto.evritro.ui.components.TabRefreshBox
import org.quaveto.evritro.ui.components.framedPanelUnderTabs
import org.quaveto.evritro.ui.theme.PsColors
import org.quaveto.evritro.vm.AppState
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.bug_archive
import evritro.shared.generated.resources.bug_inbox
import evritro.shared.generated.resources.bug_new
import evritro.shared.generated.resources.bug_tip_only

/**
 * Order matters: index 0 is the inbox and index 1 is the archive, and the tab selection and tab
 * callback below rely on it.
 */
private val bugReportFolders = listOf(
    SegmentTab(Icons.Rounded.Inbox, Res.string.bug_inbox),
    SegmentTab(Icons.Rounded.Archive, Res.string.bug_archive),
)

/** Вкладка отчётов об ошибках: входящие и архив, по отчёту на строке; тап по строке открывает вложение отчёта. */
@Composable
fun BugReportSubtab(state: AppState, framed: Boolean = true) {
    val allMails by state.reportMails.collectAsState()
    val read by state.reportMailsRead.collectAsState()
    // Holds the mail and file index for the attachment dialog, where null means no dialog is
    // shown; only openAttachment sets it.
    val attachment = remember { mutableStateOf<Pair<ReportMail, Int>?>(null) }
    // False selects the inbox and true selects the archive; plain remember resets this to the
    // inbox when the composable leaves composition.
    val archive = remember { mutableStateOf(false) }
    val inArchive = archive.value
    // Активный список — по состоянию отчёта: виртуальные папки.
    val mails = allMails.filter { (it.state == "archived") == inArchive }
    // Управление доступно, только если разрешены вложения отчётов.
    val actions = state.reportAttachmentsAllowed()
    // Read only when the filtered list is empty, to choose what RefreshableEmpty shows.
    val loading by state.reportMailsLoading.collectAsState()
    // При входе в раздел отчёты загружаются фоном.
    LaunchedEffect(Unit) { state.loadReportMails() }
    // When framed, the column and the panel below use frame styling, and otherwise both use a
    // black background.
    Column(Modifier.fillMaxSize().background(if (framed) PsColors.frame else Color.Black)) {
        // Tapping tab 1 sets archive to true, so only mails whose state equals "archived" stay,
        // while every other state value, even an unexpected one, shows in the inbox.
        NotesTabs(bugReportFolders, if (inArchive) 1 else 0) {
            archive.value = it == 1
        }
        // onRefresh joins the returned job, so the refresh lambda does not return until the reload
        // finishes.
        TabRefreshBox(
            state = state,
            modifier = Modifier.weight(1f).fillMaxWidth().then(
                if (framed) Modifier.framedPanelUnderTabs() else Modifier.background(Color.Black)
            ),
            onRefresh = { state.refreshReportMails().join() },
        ) {
            // The check runs on the filtered list, so one folder can be empty while the other
            // holds mails.
            if (mails.isEmpty()) {
                RefreshableEmpty(loading)
            } else {
                val listState = rememberSavedListState("public.bugs")
                LazyColumn(Modifier.fillMaxSize().touchDragScroll(listState), state = listState) {
                    // Rows are keyed by mail id so they keep their identity when the list changes,
                    // and ids must be unique or LazyColumn fails.
                    items(mails, key = { it.id }) { mail ->
                        val isRead = mail.id in read
                        // The same canManage flag goes to every row, but openAttachment checks the
                        // permission again on each tap.
                        BugReportRow(
                            mail = mail,
                            read = isRead,
                            canManage = actions,
                            onClick = { state.markReportMailRead(mail.id) },
                            // Открывает первый текстовый вложенный файл.
                            onLogcat = {
                                openAttachment(
                                    state = state,
                                    attachment = attachment,
                                    mail = mail,
                                    index = mail.files.indexOfFirst { it.mime.startsWith("text/") },
                                )
                            },
                            onAttachments = { openAttachment(state, attachment, mail, 0) },
                            // Статус определяет виртуальную папку (входящие / архив).
                            onSetState = { state.setReportMailState(mail.id, it) },
                        )
                        HorizontalDivider(color = PsColors.surfaceDark)
                    }
                }
            }
            // Новый отчёт — через бабл отчёта.
            FloatingActionButton(
                onClick = { state.openReportBubble() },
                modifier = Modifier.align(Alignment.BottomEnd).padding(20.dp),
                shape = CircleShape,
                containerColor = amber,
                contentColor = Color.Black,
            ) {
                Icon(Icons.Rounded.Add, stringResource(Res.string.bug_new))
            }
        }
    }
    // The dialog uses the mail object captured when it was opened, not the current list entry, and
    // files[index] is in range because openAttachment checked it.
    attachment.value?.let { (mail, index) ->
        BugReportAttachmentDialog(state, mail.id, index, mail.files[index]) {
            // Clearing the pair removes the dialog from composition.
            attachment.value = null
        }
    }
}

private fun openAttachment(
    state: AppState,
    attachment: MutableState<Pair<ReportMail, Int>?>,
    mail: ReportMail,
    index: Int,
) {
    // When attachments are not allowed, the toast explains why and nothing opens.
    if (!state.reportAttachmentsAllowed()) {
        AppToast.show(Res.string.bug_tip_only)
        return
    }
    // A logcat tap on a mail without a text file gives -1, and any index on a mail with no files
    // is out of range, so nothing opens and no toast is shown.
    if (index in mail.files.indices) {
        attachment.value = mail to index
    }
}
