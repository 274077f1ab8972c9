package org.quaveto.evritro.vm

import org.quaveto.evritro.core.ChatMsg
import org.quaveto.evritro.core.RelayEnvelope
import org.quaveto.evritro.core.nowMillis

/** Validates a relay envelope and spools it for forwarding unless it is addressed to us. */
internal suspend fun AppState.acceptRelayEnvelopeBody(payload: String, from: String) {
    val env = runCatching { json.decodeFromString(RelayEnvelope.serializer(), payload) }.getOrNull() ?: return

    // Reject oversize envelopes; a malformed blob from a relay peer already yielded null above
    // instead of throwing into the event dispatch.
    if (payload.length > 524288) return
    if (env.to == myNodeId) {
        // Addressed to us -> open it directly, no spool.
        openRelayEnvelope(from, payload)
        return
    }
    val meta = dbManager.messagesMeta("relay_spool")

    // Caps the spool at 200 envelopes overall, counted before this one is added.
    if (meta.size >= 200) return

    // Each sending peer may hold at most 20 spooled envelopes.
    if (meta.count { it.from == from } >= 20) return

    val bytes = meta.sumOf { it.text?.length ?: 0 }
    // Total stored text stays within 16 × 1024 × 1024 characters; entries with null text count as
    // zero.
    if (bytes + payload.length > 16777216) return
    val msg = ChatMsg(
        publicUuid = env.id,
        from = from,
        text = payload,
        kind = "mail_relay_store",
        ts = nowMillis()
    )
    dbManager.appendMessage("relay_spool", msg)
}
