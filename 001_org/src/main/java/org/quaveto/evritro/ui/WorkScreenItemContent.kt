/*
 * Renders one meeting entry of a lazy list as a TaxiRequestRow, followed by an inset divider. It
 * looks up the peer's profile and the current time through Compose State objects, so the row
 * recomposes when either changes. From the meeting's status, slot and `mine` flag it works out
 * status text, button labels and click handlers. Clicks go to `AppState` actions or to `onChat`.
 */
package org.quaveto.evritro.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import org.jetbrains.compose.resources.stringResource
import org.quaveto.evritro.core.MeetingEntry
import org.quaveto.evritro.core.MeetingStatus
import org.quaveto.evritro.core.Profile
import org.quaveto.evritro.core.formatLocalClock
import org.quaveto.evritro.ui.components.TaxiRequestRow
import org.quaveto.evritro.ui.components.formatDate
import org.quaveto.evritro.ui.theme.PsColors
import org.quaveto.evritro.vm.AppState
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.job_confirm_action
import evritro.shared.generated.resources.job_join
import evritro.shared.generated.resources.job_meeting_confirmed
import evritro.shared.generated.resources.job_meeting_pending
import evritro.shared.generated.resources.job_meeting_rejected
import evritro.shared.generated.resources.job_reject_action

/** Content of one meeting row in the work screen's meeting list, followed by a divider. */
class WorkScreenItemContent(
    private val items: List<MeetingEntry>,
    private val state: AppState,
    private val onChat: (MeetingEntry) -> Unit,
    private val profilesDelegate: State<Map<String, Profile>>,
    private val nowDelegate: State<Long>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // `index` must lie within `items`, or this throws.
        val m = items[index]
        val p = profilesDelegate.value[m.peer]
        // A missing slot counts as 0L. For example, with slot 1_000_000 the join window runs from
        // 1_000_000 up to, but not including, 1_900_000.
        val slot = m.job.slot ?: 0L
        // A confirmed meeting can be joined during the 15 minutes after its slot starts.
        val joinable = m.status == MeetingStatus.Confirmed &&
            nowDelegate.value >= slot &&
            nowDelegate.value < slot + 900_000L
        // Only a pending meeting the user did not create can be confirmed or rejected.
        val decide = m.status == MeetingStatus.Pending && !m.mine
        val confirmed = m.status == MeetingStatus.Confirmed
        // True for a confirmed meeting outside its join window.
        val waitingConfirmed = confirmed && !joinable
        val rejected = m.status == MeetingStatus.Rejected
        val asCompany = m.job.kind == "employee"
        // For "employee" jobs, the picture and name come from the peer's business profile, and an
        // empty cover counts as none. Otherwise they come from the job card's first photo and full
        // name. A blank name becomes "".
        val bs = if (asCompany) p?.business?.cover?.bytes?.takeIf { it.isNotEmpty() } else m.job.card?.photos?.firstOrNull()?.bytes
        val name = if (asCompany) p?.business?.name?.takeIf { it.isNotBlank() } ?: ""
            else m.job.card?.fullName()?.takeIf { it.isNotBlank() } ?: ""
        val title = m.job.title
        val dateText = formatDate(slot) + " " + formatLocalClock(slot)
        val mine = m.mine
        val status = when (m.status) {
            MeetingStatus.Confirmed -> stringResource(Res.string.job_meeting_confirmed)
            MeetingStatus.Rejected -> stringResource(Res.string.job_meeting_rejected)
            MeetingStatus.Pending -> stringResource(Res.string.job_meeting_pending)
        }
        // `joinable` and `decide` need different statuses, so at most one applies. With neither,
        // no confirm button label is set.
        val confirmLabel = when {
            joinable -> stringResource(Res.string.job_join)
            decide -> stringResource(Res.string.job_confirm_action)
            else -> null
        }
        val rejectLabel = if (decide) stringResource(Res.string.job_reject_action) else null
        // Set for every confirmed meeting, whether or not the join window is open.
        val onJoin = if (confirmed) remember(state, m) { { state.stateMeetingAction(m); Unit } } else null
        val onSupportNoop = remember { {} }
        // Rejected meetings never open chat. A confirmed meeting outside its window opens chat
        // only when it has a slot above 0.
        val onSupportJoin = remember(waitingConfirmed, rejected, slot, onChat, m) {
            { if (!rejected && (!waitingConfirmed || slot > 0L)) onChat(m) }
        }
        // The click does nothing unless the meeting is joinable or awaiting this user's decision.
        // `decide` is passed on to the action.
        val onConfirmClick = remember(joinable, state, m, decide) {
            { if (joinable || decide) state.joinMeetingAction(m, decide); Unit }
        }
        val onReject = remember(state, m) { { state.declineMeetingAction(m); Unit } }
        TaxiRequestRow(
            bs, name, "", "", null, mine, onSupportNoop, false, onSupportJoin,
            status, onJoin, rejected, false, null, false, dateText, title, null, null,
            confirmLabel, onConfirmClick, rejectLabel, onReject,
        )
        HorizontalDivider(Modifier.padding(start = 82.dp), color = PsColors.SurfaceDark)
    }
}
