/*
 * Renders the Work tab: it collects posts, profiles, the worker card, conversations and a clock
 * tick from AppState, then shows either the job posts for the chosen sub-tab or the meetings list,
 * each under a search bar. Job posts are filtered by kind, expiry, visibility and query,
 * deduplicated, then ordered by distance. The meetings list is reloaded by an effect keyed on a
 * digest of the conversations. Row content, the open-job watcher and the detail dialog share
 * MutableState holders (detail, detailFromLike, cardOf), so writing to one of them from anywhere
 * opens or closes the matching dialog or navigation here.
 */
package org.quaveto.evritro.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material3.Icon
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.jetbrains.compose.resources.StringResource
import org.jetbrains.compose.resources.stringResource
import org.jetbrains.compose.ui.tooling.preview.Preview
import org.quaveto.evritro.core.ChatMsg
import org.quaveto.evritro.core.DeepLinks
import org.quaveto.evritro.core.JOB_EMPLOYMENT_KINDS
import org.quaveto.evritro.core.JOB_SERVICE_KINDS
import org.quaveto.evritro.core.MeetingEntry
import org.quaveto.evritro.core.StaffMember
import org.quaveto.evritro.core.formatLocalClock
import org.quaveto.evritro.core.isDisplayable
import org.quaveto.evritro.ui.components.EmptyListIcon
import org.quaveto.evritro.ui.components.FilterBar
import org.quaveto.evritro.ui.components.JobDetailDialog
import org.quaveto.evritro.ui.components.NewJobDialog
import org.quaveto.evritro.ui.components.SegmentIconTabs
import org.quaveto.evritro.ui.components.formatDate
import org.quaveto.evritro.ui.components.framedPanel
import org.quaveto.evritro.ui.components.uiNowTick
import org.quaveto.evritro.ui.preview.PsPreview
import org.quaveto.evritro.ui.theme.PsColors
import org.quaveto.evritro.vm.AppState
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.employment_agreement
import evritro.shared.generated.resources.employment_casual
import evritro.shared.generated.resources.employment_contractor
import evritro.shared.generated.resources.employment_full
import evritro.shared.generated.resources.employment_part
import evritro.shared.generated.resources.job_kind_employee
import evritro.shared.generated.resources.job_kind_provider
import evritro.shared.generated.resources.job_kind_seeker
import evritro.shared.generated.resources.job_kind_service
import evritro.shared.generated.resources.work_empty
import evritro.shared.generated.resources.work_meetings_empty
import evritro.shared.generated.resources.work_search_hint
import kotlin.comparisons.naturalOrder
import kotlin.comparisons.nullsLast

// Work tab: job posts split into employment / services sub-tabs, plus a meetings list.
@Composable
fun WorkScreen(
    state: AppState,
    sub: Int = 0,                          // 0=Employment, 1=Services, 2=Meetings
    onSub: (Int) -> Unit = {},
    onOpen: (String) -> Unit = {},
    onChat: (String) -> Unit = {},
    onOpenStaff: (StaffMember) -> Unit = {},
) {
    // The State object is kept, not just its value, so OpenJobWatcher can read the current posts
    // long after this effect started.
    val postsState = state.publicPosts.collectAsState()
    val posts by postsState
    val profiles by state.profiles.collectAsState()
    val myCard by state.workerCard.collectAsState()
    var showNew by remember { mutableStateOf(false) }
    // A non-null value opens JobDetailDialog at the end of the screen; rows and the watcher
    // receive this holder, so they can set it directly.
    val detailState = remember { mutableStateOf<ChatMsg?>(null) }
    var detail by detailState
    var query by remember { mutableStateOf("") }
    val conversations by state.conversations.collectAsState()
    // Each tick recomposes the screen, so expired posts drop out of the list without any other
    // change.
    val now by uiNowTick.collectAsState()
    // Meetings are resolved asynchronously whenever the conversation list changes.
    val meetingsState = remember { mutableStateOf<List<MeetingEntry>>(emptyList()) }
    val meetings by meetingsState
    // Set once the first meetings load has finished.
    val meetingsLoadedOnceState = remember { mutableStateOf(false) }
    var meetingsLoadedOnce by meetingsLoadedOnceState
    // A detail opened from the likes list returns to it on close.
    val detailFromLikeState = remember { mutableStateOf(false) }
    var detailFromLike by detailFromLikeState
    // Staff card of a job poster; forwarded to [onOpenStaff].
    val cardOfState = remember { mutableStateOf<StaffMember?>(null) }
    var cardOf by cardOfState
    // One "peer|lastUuid" string per conversation, for example "A|x", or "A|null" when there is no
    // last message. The key changes only when a peer or its latest message id changes, so other
    // conversation updates do not reload meetings.
    val conversationsKey = remember(conversations) {
        conversations.map { "${it.peer}|${it.last?.publicUuid}" }
    }
    // A new key cancels the running load and starts another; the loaded-once flag is set only
    // after the load call returns.
    LaunchedEffect(conversationsKey) {
        LoadMeetingsOnce(state, meetingsLoadedOnceState, meetingsState)()
        meetingsLoadedOnce = true
    }
    // Keyed on Unit, so it starts once while WorkScreen stays in composition; it gets State
    // holders rather than values so it keeps seeing fresh data.
    LaunchedEffect(Unit) {
        OpenJobWatcher(
            state = state,
            posts = postsState,
            onSub = onSub,
            detailFromLike = detailFromLikeState,
            detail = detailState,
        )()
    }

    // Distance to a post: the job's own coordinates, else the publisher's geohash.
    fun distanceOf(post: ChatMsg): Double? {
        // Returns null when the post has no job or no location can be found; such posts sort last
        // below.
        val j = post.job ?: return null
        val lat = j.lat
        val lng = j.lng
        if (lat != null && lng != null) return state.distanceKmTo(lat, lng)
        return state.peerGeohash(post.from)?.let { state.preciseDistanceKm(it) }
    }

    // Sub-tab 1 shows service kinds, the others employment kinds.
    val kinds = if (sub == 1) JOB_SERVICE_KINDS else JOB_EMPLOYMENT_KINDS
    // until == 0L means no expiry. For example, until = 1000 and now = 1500 hides the post. Next
    // come the query filter and newest-first order. distinctBy keeps the first, newest, post per
    // publisher, kind and trimmed lowercased title, so "Cook " and "cook" collapse into one.
    val jobs = posts.filter {
        // Hide expired posts and posts from profiles that aren't displayable, except my own.
        val j = it.job
        it.job != null && j != null && j.kind in kinds &&
            (j.until == 0L || j.until > now) &&
            (state.isMe(it.from) || profiles[it.from].isDisplayable)
    }.filter { it.job?.matches(query) == true }
        .sortedByDescending { it.localTs }
        // Collapse by publisher+kind+title so a dup doesn't render twice in the list.
        .distinctBy { Triple(it.from, it.job?.kind, it.job?.title?.trim()?.lowercase()) }
    val withDistance = jobs.map { it to distanceOf(it) }
    // sortedWith is stable, so posts at equal distance keep their newest-first order. For example,
    // distances [null, 3.0, 1.5] become [1.5, 3.0, null].
    val sortedJobs = withDistance.sortedWith(compareBy(nullsLast(naturalOrder<Double>())) { it.second })
    // Meetings are filtered only by the query, not by job kind.
    val filteredMeetings = meetings.filter { it.job.matches(query) }

    Column(Modifier.fillMaxSize().background(PsColors.frame)) {
        // Second-level sub-tab row.
        SegmentIconTabs(workSubTabs, sub.coerceIn(0, workSubTabs.lastIndex), onSub)
        if (sub == 2) {
            Box(
                Modifier.weight(1f).fillMaxWidth().framedPanel(),
            ) {
                Column(Modifier.fillMaxSize()) {
                    FilterBar(query, stringResource(Res.string.work_search_hint)) { query = it }
                    if (filteredMeetings.isEmpty()) {
                        EmptyPanel(Res.string.work_meetings_empty)
                    } else {
                        // This name shadows the meetings holder above; inside this block it is the
                        // saved scroll state of the meetings list.
                        val meetingsState = rememberSavedListState("work.meetings")
                        LazyColumn(Modifier.fillMaxSize().touchDragScroll(meetingsState), state = meetingsState) {
                            // Rows are keyed by the message publicUuid, so they keep their
                            // identity when the filtered list changes; LazyColumn requires these
                            // keys to be unique.
                            items(filteredMeetings.size, key = { filteredMeetings[it].msg.publicUuid }) { i ->
                                WorkScreenItemContent(filteredMeetings, state, { onChat(it.peer) }, rememberUpdatedState(profiles), rememberUpdatedState(now))(this, i)
                            }
                        }
                    }
                }
            }
        } else {
            Box(Modifier.weight(1f).fillMaxWidth().framedPanel()) {
                Column(Modifier.fillMaxSize()) {
                    FilterBar(query, stringResource(Res.string.work_search_hint)) { query = it }
                    if (sortedJobs.isEmpty()) {
                        EmptyPanel(Res.string.work_empty)
                    } else {
                        // Scroll position is saved per sub-tab.
                        val jobsState = rememberSavedListState("work.$sub")
                        LazyColumn(Modifier.fillMaxSize().touchDragScroll(jobsState), state = jobsState) {
                            // Each row gets the card, like-origin and detail holders, so a tap in
                            // a row can drive the staff card or the detail dialog without
                            // callbacks.
                            items(sortedJobs.size, key = { sortedJobs[it].first.publicUuid }) { i ->
                                WorkItemContent(sortedJobs, state, { onOpen(it.from) }, rememberUpdatedState(profiles), rememberUpdatedState(myCard), cardOfState, detailFromLikeState, detailState)(this, i)
                            }
                        }
                    }
                }
                // Shown only on the job sub-tabs; it sets showNew, which opens NewJobDialog below.
                FloatingActionButton(
                    onClick = { showNew = true },
                    modifier = Modifier.align(Alignment.BottomEnd).padding(20.dp).testTag("workNewJob"),
                    shape = CircleShape,
                    containerColor = amber,
                    contentColor = Color.Black,
                ) { Icon(Icons.Rounded.Add, null) }
            }
        }
    }

    // The flag is false only on the services tab and true otherwise. Both callbacks just close the
    // dialog.
    if (showNew) NewJobDialog(state, sub != 1, { showNew = false }, { showNew = false })
    // Forwards a newly set staff member to onOpenStaff once and then clears it. Clearing changes
    // the key again, so opening the same member later still fires.
    LaunchedEffect(cardOf) {
        cardOf?.let {
            onOpenStaff(it)
            cardOf = null
        }
    }
    // Finds posts from the same sender with the same non-null postId and takes the one with the
    // highest ts. For example, an original at ts 10 and a republished copy at ts 20 show the ts 20
    // copy. The shown message is used when no post matches.
    detail?.let { shown ->
        // The newest copy of the shown job by its post id: "Add slots" republishes the post under a new id.
        val post = posts.filter { it.from == shown.from && it.job?.postId != null && it.job?.postId == shown.job?.postId }
            .maxByOrNull { it.ts } ?: shown
        // Every action clears detail first. Dismissing a detail that was opened from likes also
        // resets that flag and sets DeepLinks.openLikes, which returns the user to the likes list.
        JobDetailDialog(
            state, post,
            onDismiss = { detail = null; if (detailFromLike) { detailFromLike = false; DeepLinks.openLikes.value = true } },
            // Switches Work to the Meetings sub-tab.
            onBooked = { detail = null; onSub(2) },
            onWrite = { detail = null; onChat(post.from) },
            onChat = { detail = null; onChat(post.from) },
            onOpenAuthor = { detail = null; onOpen(post.from) },
            // Seeds the staff card from the poster's inline worker card, if any.
            onOpenCard = {
                val c = post.job?.card
                cardOf = StaffMember(post.from, c?.fullName() ?: "", c?.photos?.firstOrNull(), c)
            },
        )
    }
}

// Localized label for a job kind; unknown kinds fall back to the employee label.
fun jobKindLabel(kind: String): StringResource = when (kind) {
    "provider" -> Res.string.job_kind_provider
    "seeker" -> Res.string.job_kind_seeker
    "service" -> Res.string.job_kind_service
    else -> Res.string.job_kind_employee
}

// Localized label for an employment type; unknown values fall back to "full".
fun employmentTypeLabel(type: String): StringResource = when (type) {
    "casual" -> Res.string.employment_casual
    "part" -> Res.string.employment_part
    "contractor" -> Res.string.employment_contractor
    "agreement" -> Res.string.employment_agreement
    else -> Res.string.employment_full
}

// Pay followed by currency, or null when both are blank.
internal fun payLabel(pay: String?, currency: String?): String? =
    listOfNotNull(pay?.takeIf { it.isNotBlank() }, currency?.takeIf { it.isNotBlank() })
        .joinToString(" ").takeIf { it.isNotBlank() }

// Meeting row text: title, then date and local clock time of the slot.
internal fun meetingOkText(m: MeetingEntry): String =
    "${m.job.title} — ${formatDate(m.job.slot ?: 0L)} ${formatLocalClock(m.job.slot ?: 0L)}"

/**
 * Builds the same "title — date time" text as meetingOkText; a null slot is formatted as 0.
 */
internal fun meetingNoText(m: MeetingEntry): String =
    "${m.job.title} — ${formatDate(m.job.slot ?: 0L)} ${formatLocalClock(m.job.slot ?: 0L)}"

/**
 * Centered empty-list icon above the given string in secondary text; it fills the panel it sits
 * in.
 */
@Composable
private fun EmptyPanel(text: StringResource) {
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            EmptyListIcon()
            Text(stringResource(text), modifier = Modifier.padding(top = 8.dp), color = PsColors.textSecondary, fontSize = 13.sp)
        }
    }
}

/**
 * Renders WorkScreen on the employment sub-tab (sub 0) with the state that PsPreview provides.
 */
@Preview
@Composable
private fun WorkScreenPreview() {
    PsPreview { state -> WorkScreen(state) }
}
