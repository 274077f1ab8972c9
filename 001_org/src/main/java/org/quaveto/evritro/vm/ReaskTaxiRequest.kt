package org.quaveto.evritro.vm

import kotlin.ranges.coerceAtLeast
import org.quaveto.evritro.core.ChatMsg
import org.quaveto.evritro.core.nowMillis

/** Neuanfrage: löscht das eigene Taxi-Gesuch und sendet es mit frischem Termin (gleicher Vorlauf) erneut */
internal fun AppState.reaskTaxiRequest(post: ChatMsg) {
    val r = post.taxi ?: return
    // Only own requests are re-asked.
    if (!isMe(post.from)) return
    // Example: a request made 2 min ahead gets a 5 min lead; one made 30 min ahead keeps 30 min.
    val lead = (r.at - post.ts).coerceAtLeast(5 * 60_000L) // mind. 5min Vorlauf
    deletePublicPost(post.publicUuid)
    sendPublic(post.text.orEmpty(), null, taxi = r.copy(at = nowMillis() + lead))
}
