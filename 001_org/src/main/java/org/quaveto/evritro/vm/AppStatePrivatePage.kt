package org.quaveto.evritro.vm

import org.quaveto.evritro.core.ChatMsg

/** Stránkuje soukromou osu (`private_timeline`) od `beforeTs` zpět, nejvýš
 *  10 položek na stránku, bez smazaných, dedup podle `publicUuid`, od
 *  nejnovějších. Obslouží jen můj feed (`remote == myNodeId`) nebo toho, kdo
 *  mě sleduje; jinak odmítne. Každý požadavek se zapíše do audity.
 *  Druhá složka páru = jsou ještě dřívější položky. */
internal suspend fun AppState.loadPrivatePage(
    remote: String,
    beforeTs: Long,
    limit: Int
): Pair<List<ChatMsg>, Boolean> {
    if (remote != myNodeId && remote !in _followers.value) {
        println("follow: gate odmítl private page pro ${remote.take(10)} (není sledující)")
        auditPrivateRequest(remote, false, 0)
        return Pair(emptyList<ChatMsg>(), false)
    }
    // A limit of 0 or less becomes 1; 50 becomes 10.
    val safeLimit = limit.coerceIn(1, 10)
    // distinctBy keeps the first entry per publicUuid in stored order, before sorting.
    val candidates = dbManager.messagesMeta("private_timeline")
        .asSequence()
        .filter { it.ts < beforeTs }
        .filterNot { it.deleted }
        .distinctBy { it.publicUuid }
        .sortedByDescending { meta -> meta.ts }
        .toList()
    val page = withPrivatePageVideos(
        candidates
            .take(safeLimit)
            .map { withPrivatePostMedia(it) }
    )
    auditPrivateRequest(remote, true, page.size)
    // A second value of true means older entries remain, e.g. 12 candidates with limit 10.
    return Pair(page, candidates.size > safeLimit)
}
