package org.quaveto.evritro.vm

import org.quaveto.evritro.core.nowMillis
import org.quaveto.evritro.core.withoutVideoBytes
import org.quaveto.evritro.p2p.P2PEngine

/** Vyřídí public_req: řádek = jedno id. Pro každé id pošle žadateli post ze svého
 *  archivu (bez video bajtů), nejvýš 20 za požadavek a s cooldownem na dvojici
 *  (odesílatel, id). */
internal suspend fun AppState.runPublicReq(payload: String, from: String) {
    // Blank lines are dropped and duplicate ids collapse into one, so each id is handled at most
    // once per request.
    val ids = payload.lineSequence().filter { it.isNotBlank() }.toSet()
    if (ids.isEmpty()) return
    val now = nowMillis()
    var sent = 0; var cooldown = 0; var missing = 0; var failed = 0
    for (id in ids) {
        if (sent >= 20) break // tvrdý strop
        val pairKey = "$from|$id"
        val last = publicReqSentAt[pairKey] ?: 0L
        // cooldown 30 minut
        if (now - last < 1_800_000L) { cooldown++; continue }

        val msg = dbManager.message("public", id)?.takeIf { !it.deleted }
        if (msg == null) { missing++; continue } // nemám → není co nabídnout

        // Stamped before sending, so a failed send still starts the 30-minute cooldown; failed
        // sends also count toward the cap of 20.
        publicReqSentAt[pairKey] = now
        runCatching { (eventManager as P2PEngine).sendChat(from, withoutVideoBytes(msg)) }
            .onFailure { failed++ }
        sent++
    }
    println("public_req: od ${from.take(10)} ${ids.size} id → posláno $sent, cooldown $cooldown, nemám $missing, selhalo $failed")
}
