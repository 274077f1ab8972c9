/*
 * Renders a bordered card of spam reports filed against one node, drawing on the shared AppState.
 * It first collects the VIP flag and role flows and stops unless the viewer qualifies. It then
 * collects the profile and nearby flows to resolve reporter names. The listed/pending verdict and
 * the count come from AppState helpers applied to the given reports. A click on the action button
 * calls back into AppState, and the collected flows drive each recomposition.
 */
package org.quaveto.evritro.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.jetbrains.compose.resources.stringResource
import org.jetbrains.compose.ui.tooling.preview.Preview
import org.quaveto.evritro.core.AppRole
import org.quaveto.evritro.ui.blockReasonIcon
import org.quaveto.evritro.ui.preview.PsPreview
import org.quaveto.evritro.ui.theme.PsColors
import org.quaveto.evritro.vm.AppState
import org.quaveto.evritro.vm.SpamReport
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.block_fake
import evritro.shared.generated.resources.block_harassing
import evritro.shared.generated.resources.block_spam
import evritro.shared.generated.resources.spam_reports_title
import evritro.shared.generated.resources.spam_revoke
import evritro.shared.generated.resources.spam_state_listed
import evritro.shared.generated.resources.spam_state_pending
import evritro.shared.generated.resources.spam_withdraw
import evritro.shared.generated.resources.unknown_user

/**
 * Raw spam [reports] for a contact: each line shows who reported, when, and the
 * reason (harassing / spam / fake), newest first. The header tells whether the
 * node is confirmed (listed) or still pending. Only a VIP user or a PROMO role
 * sees the panel. Unless the node is my own, a button lets me withdraw my report
 * if I reported it, or otherwise remove the node from the spam list.
 */
@Composable
fun SpamReportsPanel(state: AppState, node: String, reports: List<SpamReport>) {
    // Returns before any flow is collected, so an empty list draws nothing, not even the section
    // heading.
    if (reports.isEmpty()) return
    val vip by state.vip.collectAsState()
    val myRole by state.myRole.collectAsState()
    // Access gate: a viewer who is neither VIP nor in the PROMO role gets no output. The profile
    // and nearby flows are only collected once this check passes.
    if (!vip && myRole != AppRole.PROMO) return
    val profiles by state.profiles.collectAsState()
    val nearby by state.nearby.collectAsState()
    val unknown = stringResource(Res.string.unknown_user)
    // The verdict is computed by AppState from the whole report list. It only chooses between the
    // "listed" and "pending" header strings below.
    val confirmed = state.spamConfirmed(reports)
    val harassing = stringResource(Res.string.block_harassing)
    val spamLabel = stringResource(Res.string.block_spam)
    val fake = stringResource(Res.string.block_fake)

    // Profile name first, then the nearby announce name, else the "unknown" label.
    fun nameOf(peer: String): String =
        profiles[peer]?.displayName?.takeIf { it.isNotBlank() }
            ?: nearby.firstOrNull { it.announce.nodeId == peer }
                ?.announce?.displayName?.takeIf { it.isNotBlank() }
            ?: unknown

    // Any reason other than "harassing" or "fake" falls back to the spam label. That covers "spam"
    // itself and unrecognised values such as "abuse".
    fun reasonLabel(reason: String): String = when (reason) {
        "harassing" -> harassing
        "fake" -> fake
        else -> spamLabel
    }

    SectionHeading(stringResource(Res.string.spam_reports_title))
    // A definitive "listed / pending" state up top.
    Column(
        Modifier.fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(PsColors.tileBg)
            .border(1.5.dp, PsColors.danger, RoundedCornerShape(12.dp))
            .padding(horizontal = 12.dp, vertical = 10.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // Summary row with a fixed spam icon, the listed/pending verdict and the report count.
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(
                blockReasonIcon("spam"),
                null,
                Modifier.size(18.dp),
                tint = PsColors.danger,
            )
            Spacer(Modifier.width(6.dp))
            Text(
                if (confirmed) stringResource(Res.string.spam_state_listed) else stringResource(Res.string.spam_state_pending),
                color = PsColors.danger,
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold,
            )
            Spacer(Modifier.width(6.dp))
            // The number comes from state.spamCount(reports) rather than reports.size, with a
            // trailing multiplication sign appended; a count of 3 renders as "3×".
            Text(
                "${state.spamCount(reports)}×",
                color = PsColors.textSecondary,
                fontSize = 13.sp,
            )
        }
        // sortedByDescending builds a new sorted list, so the caller's list is left unchanged.
        // Because the sort is stable, reports with equal timestamps keep their incoming order.
        reports.sortedByDescending { it.ts }.forEach { r ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(
                    blockReasonIcon(r.reason), null,
                    Modifier.size(16.dp),
                    tint = PsColors.textSecondary,
                )
                Spacer(Modifier.width(6.dp))
                // The reporter name is cut to one line with an ellipsis. The reason and date text
                // follow it in the same row.
                Text(
                    nameOf(r.reporter),
                    color = Color.White,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
                Spacer(Modifier.width(6.dp))
                Text(
                    "${reasonLabel(r.reason)} · ${formatDateTime(r.ts)}",
                    color = PsColors.textSecondary,
                    fontSize = 12.sp,
                )
            }
        }
        // I can withdraw my own report; the button is hidden for my own node.
        val iReported = reports.any { state.isMe(it.reporter) }
        // On my own node the button is omitted entirely. Elsewhere, the iReported flag decides
        // both the label and the action, so the two always agree within a composition.
        if (!state.isMe(node)) {
            Box(
                Modifier.clip(RoundedCornerShape(14.dp))
                    .border(1.5.dp, PsColors.online, RoundedCornerShape(14.dp))
                    .clickable {
                        if (iReported) state.withdrawMyReport(node)
                        else state.removeFromSpamList(node)
                    }
                    .padding(horizontal = 12.dp, vertical = 6.dp),
                contentAlignment = Alignment.TopStart,
            ) {
                Text(
                    if (iReported) stringResource(Res.string.spam_withdraw) else stringResource(Res.string.spam_revoke),
                    color = PsColors.online,
                    fontSize = 13.sp,
                )
            }
        }
    }
}


@Preview
@Composable
private fun SpamReportsPanelPreview() = PsPreview {

}
