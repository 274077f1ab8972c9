/*
 * Renders a chat card for one spam alert and works out from app state whether that alert is still
 * active or revoked. SpamArbiterCard collects the profile map, VIP flag, revoked alert ids, open
 * spam reports and the per-target clearer map from AppState. It derives the accent colour from the
 * revoked state and loads the target and clearer profiles on demand through loadProfile. Each
 * person is drawn with SpamArbiterRow, reasonLabel turns the reason string into text, and a VIP
 * tap on the cancel button calls revokeSpamAlert.
 */
package org.quaveto.evritro.ui.components

import org.quaveto.evritro.ui.preview.previewAppState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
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
import org.quaveto.evritro.core.getAvatarBytes
import org.quaveto.evritro.ui.AppToast
import org.quaveto.evritro.ui.blockReasonIcon
import org.quaveto.evritro.ui.preview.PsPreview
import org.quaveto.evritro.ui.theme.PsColors
import org.quaveto.evritro.vm.AppState
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.block_fake
import evritro.shared.generated.resources.block_harassing
import evritro.shared.generated.resources.block_spam
import evritro.shared.generated.resources.cancel
import evritro.shared.generated.resources.spam_alert_revoked
import evritro.shared.generated.resources.spam_revoke
import evritro.shared.generated.resources.unknown_user

/**
 * Only "harassing" and "fake" get their own labels; every other string falls to the spam label, so
 * "spam", "abuse" or an unknown value all read as spam.
 */
@Composable
private fun reasonLabel(reason: String): String = when (reason) {
    "harassing" -> stringResource(Res.string.block_harassing)
    "fake" -> stringResource(Res.string.block_fake)
    else -> stringResource(Res.string.block_spam)
}

/**
 * In-chat spam-alert card, red while the alert is active and green once it
 * is revoked. Shows who flagged (unless the contact reported itself) and the
 * flagged contact, both tappable to their profiles, then the send time and
 * the reason icon+label. When revoked, the member that cleared the flag is
 * listed below; a VIP sees a cancel button while the alert is active.
 */
@Composable
fun SpamArbiterCard(
    state: AppState,
    msgId: String,
    reporter: String,
    target: String,
    reason: String? = null,
    ts: Long = 0L,
    reporterName: String,
    reporterPhoto: ByteArray?,
    onOpenProfile: (String) -> Unit,
) {
    // A blank target draws nothing, and no flows are collected or profiles loaded for it.
    if (target.isBlank()) return
    val allProfiles by state.profiles.collectAsState()
    // resolve the target from the profile map, loading it on demand when
    // it has no photo yet
    val targetProfile = remember(target) { mutableStateOf(allProfiles[target]) }
    // Keyed on target, so the load runs once per target. It loads when there is no profile, no
    // first photo, or that photo has empty bytes. A failed or null load keeps the earlier value,
    // and the map value is only re-read when target changes.
    LaunchedEffect(target) {
        if (targetProfile.value?.photos?.firstOrNull()?.bytes?.isNotEmpty() != true) {
            targetProfile.value =
                runCatching { state.loadProfile(target) }.getOrNull() ?: targetProfile.value
        }
    }
    val isVip by state.vip.collectAsState()
    val unkUser = stringResource(Res.string.unknown_user)
    val revokedSlugs by state.revokedSpamAlerts.collectAsState()
    val allReports by state.spamReports.collectAsState()
    val targetSelfReported = reporter == target // contact reported itself
    // revoked when this alert was withdrawn; otherwise, unless self-reported,
    // once nobody flags the target any more.
    val revoked = when {
        // With msgId "p", reporter "r" and target "u": the alert is revoked if "p" is in
        // revokedSlugs. If reporter and target were both "u", it stays active even with no reports
        // left. Otherwise it stays active while any report still targets "u".
        msgId in revokedSlugs -> true
        targetSelfReported -> false
        else -> allReports.none { it.target == target }
    }
    // the member that cleared the flag on the target
    val clearedBy by state.spamClearedBy.collectAsState()
    // The map is keyed by target, not msgId; a null here means no known clearer, and the revoked
    // card then shows no clearer row.
    val clearedId = clearedBy[target]
    val clearedProf = remember(clearedId) { mutableStateOf(clearedId?.let { allProfiles[it] }) }
    // The reload only happens when the cached clearer has a null or blank display name; a failed
    // load keeps what was there.
    LaunchedEffect(clearedId) {
        val cid = clearedId ?: return@LaunchedEffect
        if (clearedProf.value?.displayName.isNullOrBlank()) {
            clearedProf.value = runCatching { state.loadProfile(cid) }.getOrNull() ?: clearedProf.value
        }
    }
    // This one colour drives the border, header, dividers and reason tint, so they all switch
    // together when revoked changes.
    val accent = if (revoked) PsColors.online else PsColors.danger

    Box(
        modifier = Modifier.fillMaxWidth().padding(vertical = 3.dp),
        contentAlignment = Alignment.Center,
    ) {
        // The card is capped at 280dp wide and centred by the outer Box; the 16dp shape is used
        // for both clip and border so the outline follows the rounded corners.
        Column(
            modifier =
                Modifier.widthIn(max = 280.dp)
                    .clip(RoundedCornerShape(16.dp))
                    .background(PsColors.surface)
                    .border(2.dp, accent, RoundedCornerShape(16.dp))
                    .padding(12.dp),
        ) {
            // header: icon + label, "SPAM ALERT" while the alert is active
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(
                    imageVector = blockReasonIcon(""),
                    contentDescription = null,
                    modifier = Modifier.size(16.dp),
                    tint = accent,
                )
                Spacer(Modifier.width(6.dp))
                // The revoked label comes from resources, while the active label is a literal
                // string.
                Text(
                    text =
                        if (revoked) stringResource(Res.string.spam_alert_revoked) else "SPAM ALERT",
                    color = accent,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
            HorizontalDivider(
                modifier = Modifier.padding(vertical = 8.dp),
                color = accent,
            )

            // A self-report would only repeat the target row below, so the reporter row and its
            // spacer are skipped.
            if (!targetSelfReported) {
                // A blank reporter name falls back to the unknown-user text.
                SpamArbiterRow(reporterPhoto, reporterName.ifBlank { unkUser }) {
                    onOpenProfile(reporter)
                }
                Spacer(Modifier.height(6.dp))
            }

            // The target name falls back to the unknown-user text when the profile is missing or
            // its name is blank.
            val bareTargetName =
                targetProfile.value?.displayName?.takeIf { it.isNotBlank() } ?: unkUser
            // The photo stays null until a profile is resolved, and the row is drawn with a null
            // photo until then.
            val bareTargetPhoto = targetProfile.value?.let { getAvatarBytes(it) }

            SpamArbiterRow(bareTargetPhoto, bareTargetName) {
                onOpenProfile(target)
            }

            HorizontalDivider(
                modifier = Modifier.padding(vertical = 8.dp),
                color = PsColors.surfaceDark,
            )
            // bottom row: timestamp, then reason icon + label
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(text = formatDateTime(ts), color = PsColors.textSecondary, fontSize = 12.sp)
                // A null or blank reason leaves the bottom row with just the timestamp.
                reason?.takeIf { it.isNotBlank() }?.let { r ->
                    Spacer(Modifier.width(8.dp))
                    Icon(
                        imageVector = blockReasonIcon(r),
                        contentDescription = null,
                        modifier = Modifier.size(16.dp),
                        tint = accent,
                    )
                    Spacer(Modifier.width(4.dp))
                    Text(
                        text = reasonLabel(r),
                        color = accent,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold,
                    )
                }
            }

            // The clearer row needs both a revoked alert and a clearedBy entry for this target.
            if (revoked) {
                // the member that cleared the flag
                clearedId?.let { cId ->
                    HorizontalDivider(
                        modifier = Modifier.padding(vertical = 8.dp),
                        color = accent,
                    )
                    // The clearer's photo and name both come from clearedProf, which may still be
                    // the map value while the LaunchedEffect load is running.
                    SpamArbiterRow(
                        clearedProf.value?.let { getAvatarBytes(it) },
                        clearedProf.value?.displayName?.takeIf { it.isNotBlank() } ?: unkUser,
                    ) { onOpenProfile(cId) }
                }
            }

            // VIP, active alert: revoke it
            if (isVip && !revoked) {
                Spacer(Modifier.height(10.dp))
                Box(
                    modifier =
                        Modifier.clip(RoundedCornerShape(10.dp))
                            .background(PsColors.danger)
                            .clickable {
                                // The toast is shown straight after the call returns; nothing here
                                // waits for or checks the result before the card recomputes from
                                // the flows.
                                state.revokeSpamAlert(msgId, target)
                                AppToast.show(Res.string.spam_revoke)
                            }
                            .padding(horizontal = 14.dp, vertical = 8.dp)
                            .align(Alignment.End),
                ) {
                    Text(
                        text = stringResource(Res.string.cancel),
                        color = Color.White,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Bold,
                    )
                }
            }
        }
    }
}

/** One row: avatar + display name; a tap runs [onClick]. */
@Composable
private fun SpamArbiterRow(
    photo: ByteArray?,
    name: String,
    onClick: () -> Unit,
) {
    // The whole row and the avatar get the same onClick, so a tap anywhere on the row opens that
    // profile.
    Row(
        modifier =
            Modifier.fillMaxWidth()
                .clip(RoundedCornerShape(10.dp))
                .clickable(onClick = onClick)
                .padding(vertical = 2.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Avatar(photo, 32.dp, false, onClick = onClick)
        Spacer(Modifier.width(8.dp))
        // Names are kept to one line with an ellipsis so a long name does not widen the 280dp
        // card.
        Text(
            text = name,
            color = Color.White,
            fontWeight = FontWeight.Bold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

@Preview
@Composable
private fun SpamArbiterCardPreview() {
    PsPreview {
        // Short literal ids are passed here; whether the card shows as revoked and whether the
        // cancel button appears depend on what previewAppState holds.
        SpamArbiterCard(
            state = previewAppState(),
            msgId = "p",
            reporter = "r",
            target = "u",
            reason = "spam",
            ts = 1_700_000_000_000,
            reporterName = "reporter",
            reporterPhoto = null,
            onOpenProfile = {},
        )
    }
}
