/*
 * Recomputes the "Missed" summary and feed from AppState flows on each received time tick, doing
 * the filtering and building on Dispatchers.Default. The summary flow is assigned first and the
 * feed flow second. A job launched on the state's scope then stores a feed snapshot and asks the
 * widget to refresh, so emit does not wait for it. The ready flag is set once both flows are
 * assigned, not after the snapshot write.
 */
package org.quaveto.evritro.vm

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.FlowCollector
import org.quaveto.evritro.core.WidgetRefresh
import org.quaveto.evritro.data.MissedFeedSnapshot
import org.quaveto.evritro.data.MissedFeedSnapshotEntry
import org.quaveto.evritro.ui.components.PreviewLabels
import org.quaveto.evritro.ui.components.buildMissedFeed
import org.quaveto.evritro.ui.components.buildMissedSummary
import org.quaveto.evritro.ui.components.previewText
import org.quaveto.evritro.ui.components.rankedByBehavior

/**
 * На каждый тик времени пересобирает сводку и ленту «Пропущенное» на [Dispatchers.Default],
 * затем в фоне пишет снимок ленты в БД для виджета и обновляет виджет.
 */
class MissedSummaryCollector(
    private val state: AppState,
    private val labels: PreviewLabels,
) : FlowCollector<Long> {

    /**
     * now is the tick time, passed both to the summary ranking and to the feed builder.
     */
    override suspend fun emit(now: Long) {
        val s = state

        val miss = withContext(Dispatchers.Default) {
            // «Пропущенное» = публичные посты новее последнего открытия, не свои, от видимого автора.
            val missedPublic = s._publicPosts.value.filter {
                // The comparison is strict, so a post whose ts equals the last-seen time counts as
                // seen. Group posts are excluded.
                it.group == null && it.ts > s._publicSeenAt.value && !s.isMe(it.from) && s.wallAuthorVisible(it)
            }
            val newNodes = s._nearby.value.filter { s.isNewPeer(it.announce.nodeId) }
            // Просмотренные события хранятся ключами вида «тип:peer|ts».
            val missedInterests = s._interestsIn.value.filter {
                // An event is missed only if it is newer than the threshold and its key is absent
                // from the seen set. For example, peer a at ts 5 gives the key "interest:a|5".
                it.ts > s._interestsSeenAt.value && !s._seenEvents.value.contains("interest:${it.peer}|${it.ts}")
            }
            val missedVisitors = s._visitorsIn.value.filter {
                it.ts > s._visitorsSeenAt.value && !s._seenEvents.value.contains("visit:${it.peer}|${it.ts}")
            }
            buildMissedSummary(
                    s._conversations.value, missedPublic, newNodes, missedInterests,
                    missedVisitors, s._profiles.value) { previewText(it, labels).trim() }.rankedByBehavior(
                s._behavior.value, now,
            )
        }
        // This is assigned in the caller's context after withContext returns.
        s._missedSummary.value = miss
        // Лента: публичные посты отбираются без порога по времени, порог передаётся в сборщик.
        val feed = withContext(Dispatchers.Default) {
            val missedPublicNs = s._publicPosts.value.filter {
                it.group == null && !s.isMe(it.from) && s.wallAuthorVisible(it)
            }
            val newNodesNs = s._nearby.value.filter { s.isNewPeer(it.announce.nodeId) }
            // Unlike the summary, interests and visitors are passed unfiltered together with their
            // thresholds, and the seen-events set is not passed.
            buildMissedFeed(
                s._conversations.value, missedPublicNs, s._publicSeenAt.value,
                newNodesNs, s._interestsIn.value, s._interestsSeenAt.value,
                s._visitorsIn.value, s._visitorsSeenAt.value, s._profiles.value,
                { previewText(it, labels).trim() }, now,
            )
        }
        s._missedFeed.value = feed
        // Первые 20 записей ленты — JSON-снимок в БД для виджета.
        s.scope.launch {
            // This reads the flow's value at the time the job runs.
            val snap = MissedFeedSnapshot(
                s._missedFeed.value.take(20).map { e ->
                    MissedFeedSnapshotEntry(e.kind, e.peer, e.name, e.text, e.ts, e.unread)
                }
            )
            s.dbManager.putValue("missed_feed", s.json.encodeToString(MissedFeedSnapshot.serializer(), snap))
            WidgetRefresh.request()
        }
        s._missedSummaryReady.value = true
    }
}
