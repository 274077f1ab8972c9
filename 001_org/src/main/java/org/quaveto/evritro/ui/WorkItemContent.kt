/*
 * Renders one row of a lazy list of job posts, where each item pairs a chat message with an
 * optional distance in kilometres. Invoke reads that item, picks a photo and name, and builds a
 * caption, an icon and tap handlers, then draws a TaxiRequestRow followed by a divider. Employee
 * posts take the photo and name from the author's business profile, and other posts take them from
 * a worker card. Profiles, the user's own card and the detail and card selections come through
 * State holders, so a tap writes the selection into shared state instead of navigating.
 */
package org.quaveto.evritro.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Campaign
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import org.jetbrains.compose.resources.stringResource
import org.quaveto.evritro.core.ChatMsg
import org.quaveto.evritro.core.Profile
import org.quaveto.evritro.core.StaffMember
import org.quaveto.evritro.core.WorkerCard
import org.quaveto.evritro.ui.components.TaxiRequestRow
import org.quaveto.evritro.ui.components.jobTermLabel
import org.quaveto.evritro.ui.theme.PsColors
import org.quaveto.evritro.vm.AppState

class WorkItemContent(
    private val items: List<Pair<ChatMsg, Double?>>,
    private val state: AppState,
    private val onOpen: (ChatMsg) -> Unit,
    private val profilesDelegate: State<Map<String, Profile>>,
    private val myCardDelegate: State<WorkerCard>,
    private val cardOfDelegate: MutableState<StaffMember?>,
    private val detailFromLikeDelegate: MutableState<Boolean>,
    private val detailDelegate: MutableState<ChatMsg?>,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // The index must be in range for items, and km stays null when no distance is known and
        // goes to distanceKm unchanged.
        val (msg, km) = items[index]
        // A message without a job draws nothing at all, not even the divider.
        val job = msg.job ?: return
        val employee = job.kind == "employee"
        val profile = profilesDelegate.value[msg.from]
        // For the user's own posts the current card is used instead of the copy stored in the job,
        // and an unfilled card yields null, so no photo or name is shown.
        val cardOf = if (state.isMe(msg.from)) {
            val me = myCardDelegate.value
            if (me.isFilled) me else null
        } else {
            job.card
        }
        // employee offers show the company, other posts the worker card
        val bs = if (employee) {
            // Empty cover bytes become null, so the row gets no photo rather than an empty image.
            profile?.business?.cover?.bytes?.takeIf { it.isNotEmpty() }
        } else {
            cardOf?.photos?.firstOrNull()?.bytes
        }
        val s = if (employee) {
            // A missing or blank name becomes the empty string through orEmpty.
            profile?.business?.name?.takeIf { it.isNotBlank() }.orEmpty()
        } else {
            cardOf?.fullName()?.takeIf { it.isNotBlank() }.orEmpty()
        }
        val title = job.title
        val pay = payLabel(job.pay, job.currency)
        val kindLabel = stringResource(jobKindLabel(job.kind))
        val term = job.termMonths
        // Provider and seeker posts get the Campaign icon, and every other kind, employee
        // included, gets Search.
        val avatarDrawable = when (job.kind) {
            "provider",
            "seeker",
                -> Icons.Rounded.Campaign

            else -> Icons.Rounded.Search
        }
        // Null parts are dropped: a non-employee post with place "Center" and a null pay label
        // gives "kindLabel · Center", while the term appears only on employee posts.
        val sub = listOfNotNull(
            kindLabel,
            job.place.takeIf { it.isNotBlank() },
            term.takeIf { employee }?.let { stringResource(jobTermLabel(it)) },
            pay,
        ).joinToString(" · ")
        val onMessage = if (employee) {
            remember(onOpen, msg) { { onOpen(msg) } }
        } else {
            remember(msg, job) { { cardOfDelegate.value = StaffMember(msg.from, job.card?.fullName() ?: "", job.card?.photos?.firstOrNull(), job.card) } }
        }
        // The remember keys keep lambda identity stable across recompositions until state or msg
        // changes.
        val onAvatarClick = remember(state, msg) { { state.openProfile(msg.from) } }
        val onDetail = remember(msg) {
            {
                // The like flag is cleared before the message is stored, so the detail opens as
                // coming from the list.
                detailFromLikeDelegate.value = false
                detailDelegate.value = msg
            }
        }
        TaxiRequestRow(
            photo = bs,
            from = s,
            to = "",
            timeText = "",
            distanceKm = km,
            mine = state.isMe(msg.from),
            onPhotoClick = onAvatarClick,
            onDelete = {},
            actions = false,
            cancelled = false,
            blurred = false,
            routeLabels = false,
            caption = sub,
            highlight = title,
            // The row opens the job's detail, which leads on to the author or card (onMessage).
            onClick = onDetail,
            captionIcon = avatarDrawable
        )
        // The divider is indented 82dp from the start edge, so it does not run under the row's
        // leading area.
        HorizontalDivider(
            modifier = Modifier.padding(start = 82.dp),
            color = PsColors.surfaceDark
        )
    }
}
