/*
 * Shows nearby users for video chat, narrowed to the interest group the user picks from a row of
 * tabs. It reads profiles, nearby announcements, the user's own profile and public posts as state.
 * It ranks groups by matching the user's own interests against everyone else's and by recent group
 * post activity. It then filters and sorts the nearby users for the selected group. The caller
 * owns the selected index through sub and onSub, and it learns the group count through
 * onGroupCount.
 */
package org.quaveto.evritro.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Forum
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.jetbrains.compose.resources.stringResource
import org.quaveto.evritro.core.ChatGroups
import org.quaveto.evritro.core.Prefs
import org.quaveto.evritro.core.isDisplayable
import org.quaveto.evritro.core.nowMillis
import org.quaveto.evritro.core.publicAlive
import org.quaveto.evritro.p2p.NearbyUser
import org.quaveto.evritro.ui.components.EmptyListIcon
import org.quaveto.evritro.ui.components.SegmentIconTabs
import org.quaveto.evritro.ui.components.SegmentTab
import org.quaveto.evritro.ui.components.SubscriptionModal
import org.quaveto.evritro.ui.components.TopicAddDialog
import org.quaveto.evritro.ui.components.framedPanel
import org.quaveto.evritro.ui.theme.PsColors
import org.quaveto.evritro.vm.AppState
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.videochat_interest_msg
import evritro.shared.generated.resources.webcams_empty

@Composable
fun WebcamsSubtab(
    state: AppState,
    onOpen: (String) -> Unit,
    sub: Int = 0,
    onSub: (Int) -> Unit = { },
    onGroupCount: (Int) -> Unit = { }
) {
    // The State object is kept as well as its value, because UserItemContent receives
    // profilesState itself.
    val profilesState = state.profiles.collectAsState()
    val profiles by profilesState
    val nearby by state.nearby.collectAsState()
    val me by state.myProfile.collectAsState()
    val posts by state.publicPosts.collectAsState()
    // Kept as a State object so each row can open the subscription modal that is drawn at the end
    // of this panel.
    val showSubsState = remember { mutableStateOf(false) }
    var showSubs by showSubsState
    // Ranking inputs are the user's own lookingFor and prefs, plus the prefs and lookingFor of
    // every profile and nearby announcement, with nulls dropped. Each post with a group becomes a
    // triple of canonical group, sender and timestamp, and reserved boards are excluded.
    val groups = ChatGroups.rankedForMe(
        listOfNotNull(me.lookingFor, me.prefs),
        (profiles.values.map { it.prefs } + profiles.values.map { it.lookingFor } +
                nearby.map { it.announce.prefs } + nearby.map { it.announce.lookingFor }).filterNotNull(),
        ChatGroups.activity(
            posts.filter { it.group != null || it.publicAlive(nowMillis()) }
                .mapNotNull { m -> m.group?.let { Triple(ChatGroups.canon(it), m.from, m.ts) } }
                .filterNot { it.first in ChatGroups.RESERVED_BOARDS }
        )
    )
    // SideEffect runs after each successful composition, so the parent receives the count without
    // a state write during composition.
    SideEffect { onGroupCount(groups.size) }
    // Clamps sub into range. For example, sub = 5 with three groups selects index 2. With no
    // groups the range is 0..0, so getOrNull yields null and no filter applies.
    val group = groups.getOrNull(sub.coerceIn(0, (groups.size - 1).coerceAtLeast(0)))

    // A user belongs to the selected group when any of their interests matches it; no group matches everyone.
    fun inGroup(node: String, a: NearbyUser): Boolean {
        if (group == null) return true
        // Each field falls back separately: a missing profile or a null prefs or lookingFor on the
        // profile uses the announcement's value.
        val p = profiles[node]
        // Both sides are canonicalised, so two spellings that canon maps to the same code count as
        // a match.
        return (Prefs.split(p?.prefs ?: a.announce.prefs) + Prefs.split(p?.lookingFor ?: a.announce.lookingFor))
            .any { ChatGroups.canon(it) == ChatGroups.canon(group.code) }
    }

    // The own entry is always kept, whatever its group or displayability. After sorting, the own
    // row comes first, then users in a multichat. The sort is stable, so nearby order holds within
    // each tier.
    val rows = nearby
        .filter { u ->
            state.isMe(u.announce.nodeId) ||
                (profiles[u.announce.nodeId].isDisplayable && inGroup(u.announce.nodeId, u))
        }
        .sortedWith(
            compareByDescending<NearbyUser> { state.isMe(it.announce.nodeId) }
                .thenByDescending { it.announce.inMultichat == true }
        )
    // Remembered without a key, so the set of invited ids survives switching groups. It is shared
    // with every row.
    val invited = remember { mutableStateOf(setOf<String>()) }
    val interestMsg = stringResource(Res.string.videochat_interest_msg)

    Column(Modifier.fillMaxSize()) {
        // The guard is needed because coerceIn(0, -1) would throw when there are no groups.
        if (groups.isNotEmpty()) {
            SegmentIconTabs(
                groups.map { SegmentTab(Tab.VideoChats.icon, text = it.label) },
                sub.coerceIn(0, groups.size - 1),
                onSub
            )
        }
        var addTopic by remember { mutableStateOf(false) }
        Box(
            modifier = Modifier.weight(1f).fillMaxWidth()
                .framedPanel()
        ) {
            if (rows.isEmpty()) Box(
                Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    EmptyListIcon()
                    Text(
                        stringResource(Res.string.webcams_empty),
                        modifier = Modifier.padding(top = 8.dp),
                        color = PsColors.textSecondary,
                        fontSize = 13.sp
                    )
                }
            }
            else {
                // Remembered under a fixed key, so the scroll position is restored by that name.
                val listState =
                    rememberSavedListState("public.webcams")
                LazyColumn(
                    Modifier.fillMaxSize().touchDragScroll(listState),
                    state = listState
                ) {
                    // LazyColumn requires unique keys, so nodeId must not repeat within rows.
                    // Each row is drawn by UserItemContent (the own row opens multichat, the others invite to a call).
                    items(rows.size, key = { rows[it].announce.nodeId }) { i ->
                        UserItemContent(rows, state, group, onOpen, profilesState, showSubsState, interestMsg, invited)(this, i)
                    }
                }
            }
            FloatingActionButton(
                onClick = { addTopic = true },
                modifier = Modifier.align(Alignment.BottomEnd).padding(20.dp),
                shape = CircleShape,
                containerColor = amber,
                contentColor = Color.Black
            ) {
                Icon(
                    Icons.Rounded.Forum,
                    null,
                    tint = Color.Black,
                    modifier = Modifier.size(22.dp)
                )
            }
            // The callback returns whether the topic was taken. On success the selection goes back
            // to the first tab.
            if (addTopic) TopicAddDialog(
                { t ->
                    val took = state.addLookingForTopic(t)
                    if (took) onSub(0)
                    took
                },
                { addTopic = false }
            )
            // The modal closes by clearing showSubs, the same state that rows set through
            // showSubsState.
            if (showSubs) SubscriptionModal(state) { showSubs = false }
        }
    }
}
