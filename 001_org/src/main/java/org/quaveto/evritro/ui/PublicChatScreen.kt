package org.quaveto.evritro.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import org.quaveto.evritro.core.ChatGroups
import org.quaveto.evritro.core.nowMillis
import org.quaveto.evritro.core.publicAlive
import org.quaveto.evritro.ui.components.SegmentIconTabs
import org.quaveto.evritro.ui.components.SegmentTab
import org.quaveto.evritro.ui.components.TopicAddHead
import org.quaveto.evritro.ui.theme.PsColors
import org.quaveto.evritro.vm.AppState

/** «Общий чат» tab: one segmented-icon row of sub-groups, the selected group's
 *  public feed under it. */
@Composable
fun PublicChatScreen(
    state: AppState,
    onOpen: (String) -> Unit,
    selected: Int,
    onSelect: (Int) -> Unit,
    onGroupCount: (Int) -> Unit,
) {
    val profiles by state.profiles.collectAsState()

    val nearby by state.nearby.collectAsState()

    val postsAll by state.publicPosts.collectAsState()
    val spamHidden by state.spamHidden.collectAsState()
    // posts without those from senders the user hid as spam
    val posts = remember(postsAll, spamHidden) {
        // With no hidden senders, the original list is reused instead of being filtered.
        if (spamHidden.isEmpty()) postsAll else postsAll.filterNot { it.from in spamHidden }
    }
    val me by state.myProfile.collectAsState()
    val seenEvents by state.seenEvents.collectAsState()
    // Only posts that carry a group produce activity entries, as canonical code, sender and
    // timestamp.
    val active = ChatGroups.activity(
        posts.filter { it.group != null || it.publicAlive(nowMillis()) }
            .mapNotNull { p -> p.group?.let { Triple(ChatGroups.canon(it), p.from, p.ts) } }
            // reserved boards are not shown as group chips
            .filterNot { it.first in ChatGroups.RESERVED_BOARDS })
    // Groups are ranked by my interests (looking-for + prefs) against those of
    // known profiles and nearby users, together with group activity.
    val ranked = ChatGroups.rankedForMe(
        listOfNotNull(me.lookingFor, me.prefs),
        (profiles.values.map { it.prefs } + profiles.values.map { it.lookingFor }
            + nearby.map { it.announce.prefs } + nearby.map { it.announce.lookingFor }).filterNotNull(),
        active,
    )
    // SideEffect runs after every successful composition, so the parent receives the count even
    // when it has not changed.
    SideEffect { onGroupCount(ranked.size) }        // report the number of shown groups
    // Track the open group by its code, not index — ranked reorders whenever
    // interests/activity change. Re-derive `selected` from the code.
    var selectedCode by remember { mutableStateOf(ranked.getOrNull(selected)?.code) }
    // Whenever the parent changes the index, record the group code that now sits at it.
    androidx.compose.runtime.LaunchedEffect(selected) { selectedCode = ranked.getOrNull(selected)?.code }
    androidx.compose.runtime.LaunchedEffect(ranked) {
        // No code yet, as when ranked was empty at first composition: adopt the code at the
        // current index once groups exist, and do not call onSelect.
        val code = selectedCode ?: run {
            if (ranked.isNotEmpty()) selectedCode = ranked.getOrNull(selected)?.code
            return@LaunchedEffect
        }
        // Compare canonical forms so that spelling variants of a code match the same group.
        val i = ranked.indexOfFirst { ChatGroups.canon(it.code) == ChatGroups.canon(code) }
        // Found at another index: move the parent's selection to it. Code no longer ranked: keep
        // the index and adopt whatever group now sits there.
        if (i >= 0 && i != selected) onSelect(i) else if (i < 0) selectedCode = ranked.getOrNull(selected)?.code
    }
    // A group-message deep link carries `<code>|<mid>` — steer to that group's subtab.
    val pendingGroupMsg by org.quaveto.evritro.core.DeepLinks.openGroupMsg.collectAsState()
    // Also keyed on ranked, so a link whose group is not ranked yet is retried whenever the group
    // list changes.
    androidx.compose.runtime.LaunchedEffect(pendingGroupMsg, ranked) {
        pendingGroupMsg?.let { spec ->
            val code = spec.substringBefore("|")
            val i = ranked.indexOfFirst { ChatGroups.canon(it.code) == ChatGroups.canon(code) }
            println("groupchat: deep link code='$code' -> subtab $i (groups=${ranked.size})")
            // An index of -1 means the group is not ranked, so the selection stays unchanged; once
            // steered to its group, the link is used up.
            if (i >= 0) {
                if (i != selected) onSelect(i)
                org.quaveto.evritro.core.DeepLinks.openGroupMsg.value = null
            }
        }
    }
    var addTopic by remember { mutableStateOf(false) }

    Column(Modifier.fillMaxSize().background(PsColors.frame)) {
        SegmentIconTabs(
            // a group tab shows a dot and count for unseen @-mentions in that group
            ranked.map { g ->
                val n = posts.count { ChatGroups.canon(it.group) == ChatGroups.canon(g.code) && state.isUnseenGroupMention(it, seenEvents) }
                SegmentTab(Tab.PublicChat.icon, badge = n > 0, badgeCount = n, text = g.label)
            },
            selected.coerceIn(0, (ranked.size - 1).coerceAtLeast(0)), onSelect,
        )

        Box(Modifier.weight(1f).fillMaxWidth(), Alignment.TopStart) {
            // Null when selected is outside ranked, including when there are no groups.
            val g = ranked.getOrNull(selected)
            if (g != null) {
                // selected subtab = concrete group → that group's feed
                PublicFeed(state, onOpen, g.code, onAdd = { addTopic = true })
            } else {
                // Empty state: no groups — topic add button and an empty-list icon.
                Column(Modifier.fillMaxSize()) {
                    // «+» topic add — top-left
                    androidx.compose.foundation.layout.Row(
                        Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 8.dp),
                        horizontalArrangement = androidx.compose.foundation.layout.Arrangement.Start,
                        verticalAlignment = Alignment.Top,
                    ) { TopicAddHead({ addTopic = true }) }
                    Box(Modifier.weight(1f).fillMaxWidth(), Alignment.Center) { org.quaveto.evritro.ui.components.EmptyListIcon() }
                }
            }
        }
    }
    if (addTopic) org.quaveto.evritro.ui.components.TopicAddDialog(
        onAdd = { t -> state.addLookingForTopic(t).also { added -> if (added) onSelect(0) } },   // after adding a topic, select the first group
        onDismiss = { addTopic = false },
    )
}
