/*
 * Renders one bug report mail as a clickable Compose list row: an optional star icon and the
 * subject, a formatted timestamp, an optional preview, an optional strip of log and attachment
 * chips, and state actions when canManage is true. The row keeps no state of its own. Everything
 * it shows comes from mail, read and canManage, and every tap goes to a caller callback. State
 * changes leave only as strings through onSetState, so the row changes only after the caller
 * passes in a mail with a new state.
 */
package org.quaveto.evritro.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Archive
import androidx.compose.material.icons.rounded.Article
import androidx.compose.material.icons.rounded.AttachFile
import androidx.compose.material.icons.rounded.Star
import androidx.compose.material.icons.rounded.Unarchive
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.jetbrains.compose.resources.stringResource
import org.quaveto.evritro.core.ReportMail
import org.quaveto.evritro.core.formatLocalDateTime
import org.quaveto.evritro.ui.theme.PsColors
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.bug_done
import evritro.shared.generated.resources.bug_star

@Composable
fun BugReportRow(
    mail: ReportMail,
    read: Boolean,
    canManage: Boolean,
    onClick: () -> Unit,
    onLogcat: () -> Unit,
    onAttachments: () -> Unit,
    onSetState: (String) -> Unit,
) {
    // Both flags come from exact string matches on mail.state. Any other value, such as "new" or
    // "Starred" with a capital S, leaves both false, so the row gets no star icon and no archived
    // styling.
    val starred = mail.state == "starred"
    val archived = mail.state == "archived"
    // Clickable comes before padding, so the tap target and ripple cover the whole padded row, not
    // just its content.
    Column(
        Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 10.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            if (starred) {
                Icon(
                    Icons.Rounded.Star,
                    stringResource(Res.string.bug_star),
                    Modifier.size(BugReportConst.ICON_SIZE),
                    tint = amber,
                )
                Spacer(Modifier.width(6.dp))
            }
            // The 1f weight gives the subject all the width left after the star, so a long subject
            // wraps to two lines and then ends in an ellipsis. Unread rows are bold, and archived
            // rows are dimmed to the secondary text color.
            Text(
                mail.subject,
                modifier = Modifier.weight(1f),
                color = if (archived) PsColors.textSecondary else Color.White,
                fontSize = 15.sp,
                fontWeight = if (read) FontWeight.Normal else FontWeight.Bold,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
        }
        Text(formatLocalDateTime(mail.ts), color = PsColors.textSecondary, fontSize = 12.sp)
        // isNotBlank skips both empty and whitespace-only previews, and the spacer above them goes
        // too, so no gap is left.
        if (mail.preview.isNotBlank()) {
            Spacer(Modifier.height(4.dp))
            Text(
                mail.preview,
                color = PsColors.textBody,
                fontSize = 13.sp,
                maxLines = 3,
                overflow = TextOverflow.Ellipsis,
            )
        }
        // The chip strip and its spacer appear when either a log or at least one file exists. With
        // hasLog false and no files, nothing is drawn.
        val attachments = mail.files.size
        if (mail.hasLog || attachments > 0) {
            Spacer(Modifier.height(6.dp))
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                if (mail.hasLog) {
                    // This chip has its own clickable, so tapping it calls onLogcat rather than
                    // the row's onClick. Clip comes before background so the fill and ripple
                    // follow the rounded shape. Padding comes after clickable, so the tap area
                    // stays the full ICON_BOX size.
                    Icon(
                        Icons.Rounded.Article,
                        contentDescription = null,
                        modifier = Modifier
                            .size(BugReportConst.ICON_BOX)
                            .clip(RoundedCornerShape(8.dp))
                            .background(PsColors.surfaceDark)
                            .clickable(onClick = onLogcat)
                            .padding(4.dp),
                        tint = amber,
                    )
                }
                if (attachments > 0) {
                    Row(
                        Modifier
                            .clip(RoundedCornerShape(8.dp))
                            .background(PsColors.surfaceDark)
                            .clickable(onClick = onAttachments)
                            .padding(horizontal = 6.dp, vertical = 4.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Icon(
                            Icons.Rounded.AttachFile,
                            contentDescription = null,
                            modifier = Modifier.size(BugReportConst.ICON_SIZE),
                            tint = amber,
                        )
                        // The leading space separates the count from the clip icon, so three files
                        // show as " 3".
                        Text(" $attachments", color = amber, fontSize = 12.sp)
                    }
                }
            }
        }
        // Management actions appear only when the caller passes canManage.
        if (canManage) {
            Spacer(Modifier.height(6.dp))
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Each action toggles between its state and "new".
                if (!archived) {
                    // The star action is hidden while the report is archived, so an archived
                    // report can only be unarchived. Tapping it on a starred report sends "new",
                    // and on any other state sends "starred".
                    BugReportAction(
                        icon = Icons.Rounded.Star,
                        label = stringResource(Res.string.bug_star),
                        active = starred,
                        onClick = {
                            onSetState(
                                if (starred) "new"
                                else "starred",
                            )
                        },
                    )
                }
                // The archive action is always shown, and its icon switches to Unarchive when the
                // report is archived. An archived report sends "new". Any other state, including
                // "starred", sends "archived", which drops the star.
                BugReportAction(
                    icon = if (archived) Icons.Rounded.Unarchive else Icons.Rounded.Archive,
                    label = stringResource(Res.string.bug_done),
                    active = archived,
                    onClick = {
                        onSetState(
                            if (archived) "new"
                            else "archived",
                        )
                    },
                )
            }
        }
    }
}
