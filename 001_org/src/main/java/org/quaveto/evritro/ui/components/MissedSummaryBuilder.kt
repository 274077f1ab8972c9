/*
 * Turns snapshots of conversations, posts, nearby users, hearts and visitors into "Missed"
 * sections. buildMissedSummary maps each source into MissedItem rows sorted newest first. Where a
 * source lacks a name or photo, it fills them from the profiles map. Only conversations with
 * unread messages are kept, and a conversation with no last message gets ts 0, so it sorts last.
 * section drops empty lists and truncates the rest, keeping the full count. Callers can then
 * reorder the sections with rankedByBehavior and read newestTs across all shown items.
 */
package org.quaveto.evritro.ui.components

import org.quaveto.evritro.core.Behavior
import org.quaveto.evritro.core.BehaviorScore
import org.quaveto.evritro.core.ChatMsg
import org.quaveto.evritro.core.Profile
import org.quaveto.evritro.core.avatarBytes
import org.quaveto.evritro.core.decayed
import org.quaveto.evritro.p2p.NearbyUser
import org.quaveto.evritro.vm.ConvoPreview
import org.quaveto.evritro.vm.InterestItem

/**
 * Assemble the "Missed" summary sections from a snapshot of the data sources.
 * Order here is the canonical one that the ranker reorders by behavior.
 */
fun buildMissedSummary(
    conversations: List<ConvoPreview>,
    newPosts: List<ChatMsg>,
    newUsers: List<NearbyUser>,
    newHearts: List<InterestItem>,
    newVisitors: List<InterestItem>,
    profiles: Map<String, Profile>,
    preview: (ChatMsg) -> String,
): List<MissedSection> = listOfNotNull(
    section(
        MissedKind.Messages,
        conversations
            .filter { it.unread > 0 }
            .sortedByDescending { it.last?.ts ?: 0L }
            .map { c ->
                MissedItem(
                    c.peer,
                    c.name.ifBlank { nameOf(profiles, c.peer) },
                    c.thumb ?: photoOf(profiles, c.peer),
                    c.last?.let(preview).orEmpty(),
                    c.last?.ts ?: 0L,
                )
            },
    ),
    section(
        MissedKind.Timeline,
        newPosts.sortedByDescending { it.ts }
            .map {
                // Posts carry only a sender id, so the name and photo always come from profiles.
                MissedItem(
                    it.from,
                    nameOf(profiles, it.from),
                    photoOf(profiles, it.from),
                    preview(it),
                    it.ts,
                )
            },
    ),
    section(
        MissedKind.NewUsers,
        newUsers.sortedByDescending { it.announce.ts }
            .map { u ->
                val id = u.announce.nodeId
                // New users have no detail text, and the announced display name wins over the
                // profile name unless it is blank.
                MissedItem(
                    id,
                    u.announce.displayName.ifBlank { nameOf(profiles, id) },
                    photoOf(profiles, id),
                    "",
                    u.announce.ts,
                )
            },
    ),
    peersSection(profiles, newHearts, MissedKind.Hearts),
    peersSection(profiles, newVisitors, MissedKind.Visitors),
)

/**
 * Returns null for an empty list, so listOfNotNull in buildMissedSummary leaves that section out
 * entirely.
 */
private fun section(
    kind: MissedKind,
    ranked: List<MissedItem>,
): MissedSection? = ranked.takeIf { it.isNotEmpty() }?.let {
    // total is taken before truncation, so 5 unread conversations give 3 items and a total of 5.
    MissedSection(kind, it.take(MISSED_ITEMS_PER_SECTION), ranked.size)
}

/**
 * Order sections by the decayed [BehaviorScore] of the [Behavior] that
 * matches each section kind; kinds without a score get weight 0.
 */
fun List<MissedSection>.rankedByBehavior(
    scores: Map<Behavior, BehaviorScore>,
    now: Long,
): List<MissedSection> = sortedByDescending {
    // sortedByDescending is stable, so sections with equal weight, such as all at 0.0, keep the
    // canonical order from buildMissedSummary.
    behaviorWeight(scores, now, it.kind)
}

private fun behaviorWeight(
    scores: Map<Behavior, BehaviorScore>,
    now: Long,
    kind: MissedKind,
): Double {
    val target = when (kind) {
        MissedKind.Messages -> scores[Behavior.Chat]
        MissedKind.NewUsers -> scores[Behavior.Browse]
        MissedKind.Hearts -> scores[Behavior.Heart]
        MissedKind.Timeline -> scores[Behavior.Timeline]
        // Visitors section has no behavior bucket, so it gets no score.
        MissedKind.Visitors -> null
    }
    return target?.let { it.decayed(now) } ?: 0.0
}

/** Latest item ts in any of the [MissedSection]s, or 0 when there are none. */
fun List<MissedSection>.newestTs(): Long =
    flatMap { it.items }.maxOfOrNull { it.ts } ?: 0L

/**
 * A missing profile or a blank display name falls back to the literal "Anon".
 */
private fun nameOf(profiles: Map<String, Profile>, peer: String): String =
    profiles[peer]?.displayName?.takeIf { it.isNotBlank() } ?: "Anon"

private fun photoOf(profiles: Map<String, Profile>, peer: String): ByteArray? =
    profiles[peer]?.avatarBytes

private fun peersSection(
    profiles: Map<String, Profile>,
    items: List<InterestItem>,
    kind: MissedKind,
): MissedSection? = section(
    kind,
    items.sortedByDescending { it.ts }.map {
        // Hearts and visitors share this mapping: the profile name and photo, an empty detail,
        // newest first.
        MissedItem(it.peer, nameOf(profiles, it.peer), photoOf(profiles, it.peer), "", it.ts)
    },
)
