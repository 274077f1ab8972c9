/*
 * Content is SHA-256 hashed into a pipe-joined string for a caller-supplied signer, and a null
 * signature makes both functions return null.
 */
package org.quaveto.evritro.core

/** Signed taxi query tail (`ts` + `sig`). */
fun taxiAuthQuery(
    action: String,
    key: String,
    signer: (ByteArray) -> String?,
    nowMs: Long,
    extra: String
): String? {
    val q = "$extra&ts=$nowMs"
    val sig = signer("$action|$key|$nowMs|${sha256Hex(q.encodeToByteArray())}"
        .encodeToByteArray()) ?: return null
    // Only the ts and sig tail is returned, but the signed digest also covered extra, so callers
    // put this tail after extra.
    return "&ts=$nowMs&sig=${urlEncode(sig)}"
}

/** Node signature for a report. */
fun reportAuthSig(
    node: String,
    ts: Long,
    subject: String,
    text: String,
    shots: List<String>,
    signer: (ByteArray) -> String?
): String? {
    // NUL separators keep the field boundaries distinct in the digest.
    val shotsDigest = sha256Hex((listOf(subject, text) + shots)
        .joinToString("\u0000").encodeToByteArray())
    return signer("report|$node|$ts|$shotsDigest".encodeToByteArray())
}
