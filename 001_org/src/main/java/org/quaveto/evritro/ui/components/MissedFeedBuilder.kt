/*
 * Builds the missed-activity feed by merging five sources into one list of FeedEntry cards:
 * timeline posts, incoming direct messages, newly announced users, hearts and visitors. Every
 * source is cut to the last FEED_DAYS days using one shared cutoff, and missing names and photos
 * are filled from the profiles map. Each card carries a new-or-unseen flag, and the sources set it
 * in different ways. The merged list is deduplicated, sorted newest first and capped at
 * FEED_MAX_ENTRIES.
 */
package org.quaveto.evritro.ui.components

import org.quaveto.evritro.core.ChatMsg
import org.quaveto.evritro.core.Profile
import org.quaveto.evritro.core.avatarBytes
import org.quaveto.evritro.p2p.NearbyUser
import org.quaveto.evritro.vm.ConvoPreview
import org.quaveto.evritro.vm.InterestItem

const val FEED_DAYS = 7
const val FEED_MAX_ENTRIES = 80
private const val MILLIS_PER_DAY = 86_400_000L

fun buildMissedFeed(
    conversations: List<ConvoPreview>,
    posts: List<ChatMsg>,
    publicSeenAt: Long,
    newUsers: List<NearbyUser>,
    hearts: List<InterestItem>,
    heartsSeenAt: Long,
    visitors: List<InterestItem>,
    visitorsSeenAt: Long,
    profiles: Map<String, Profile>,
    preview: (ChatMsg) -> String,
    now: Long,
): List<FeedEntry> {
    // With FEED_DAYS at 7, the cutoff is now minus 604,800,000 ms, and items stamped exactly at
    // the cutoff are kept because every filter uses >=.
    val since = now - FEED_DAYS * MILLIS_PER_DAY
    // A missing profile, or a blank display name, falls back to "Anon".
    fun nameFor(peer: String) = profiles[peer]?.displayName?.takeIf { it.isNotBlank() } ?: "Anon"
    fun photoFor(peer: String) = profiles[peer]?.avatarBytes
    fun peersFrom(
        items: List<InterestItem>,
        kind: MissedKind,
        seenAt: Long,
    ) = items.filter { it.ts >= since }.map {
        // Hearts and visitors carry no text or image, and they are flagged only when their
        // timestamp is strictly after the matching seen-at time.
        FeedEntry(kind, it.peer, nameFor(it.peer), photoFor(it.peer), "", null, it.ts, it.ts > seenAt)
    }

    // Blank trimmed text falls back to preview(p). The image comes from the first non-empty source
    // in this order: the attached image, then the first album photo, then the first video
    // thumbnail frame.
    val postCards =
        posts.filter { it.ts >= since }
            .map { p ->
                FeedEntry(
                    MissedKind.Timeline,
                    p.from,
                    nameFor(p.from),
                    photoFor(p.from),
                    p.text?.trim()?.takeIf { it.isNotBlank() } ?: preview(p),
                    (p.image?.bytes?.takeIf { it.isNotEmpty() } ?: p.album?.photos?.firstOrNull()?.bytes?.takeIf { it.isNotEmpty() } ?: p.video?.thumbFrames?.firstOrNull()),
                    p.ts,
                    p.ts > publicSeenAt,
                )
            }
    val messages =
        conversations.mapNotNull { c ->
            val last = c.last?.takeIf { it.from == c.peer } ?: return@mapNotNull null
            if (last.ts < since) return@mapNotNull null
            // Here the unread count, not a seen-at time, decides the flag.
            FeedEntry(MissedKind.Messages, c.peer, c.name.ifBlank { nameFor(c.peer) }, c.thumb ?: photoFor(c.peer), preview(last), null, last.ts, c.unread > 0)
        }
    // New users are always flagged, since there is no seen-at time for them.
    val people =
        newUsers.filter { it.announce.ts >= since }
            .map { u ->
                FeedEntry(
                    MissedKind.NewUsers,
                    u.announce.nodeId,
                    u.announce.displayName.ifBlank { nameFor(u.announce.nodeId) },
                    photoFor(u.announce.nodeId),
                    "",
                    null,
                    u.announce.ts,
                    true,
                )
            }
    val peers =
        peersFrom(hearts, MissedKind.Hearts, heartsSeenAt) +
            peersFrom(visitors, MissedKind.Visitors, visitorsSeenAt)
    // Sorting comes before take, so the cap keeps the newest 80 entries.
    return (postCards + messages + people + peers).distinct()
        .sortedByDescending { it.ts }
        .take(FEED_MAX_ENTRIES)
}
