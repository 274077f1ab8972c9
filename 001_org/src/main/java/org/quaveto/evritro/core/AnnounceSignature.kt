package org.quaveto.evritro.core

/**
 * Builds the bytes an Announce signature covers, in each known writer format.
 */
private fun Boolean.orAbsent(): Boolean? = if (this) true else null

fun Announce.signedContent(format: AnnounceSignatureFormat): ByteArray = when (format) {
    AnnounceSignatureFormat.LEGACY -> legacyContent(deletedExplicit = false)
    AnnounceSignatureFormat.LEGACY_DELETED_EXPLICIT -> legacyContent(deletedExplicit = true)
    AnnounceSignatureFormat.NON_NULL_29_9 -> nonNullContent()
}

/**
 * One candidate per format, in enum order, so a verifier can try each one.
 */
fun Announce.signedContentCandidates(): List<ByteArray> =
    AnnounceSignatureFormat.entries.map { signedContent(it) }

/**
 * False booleans and a blank atPoi become null, and listOfNotNull drops them instead of writing
 * "~", which shifts the later fields.
 */
private fun Announce.legacyContent(deletedExplicit: Boolean): ByteArray {
    val fields = head(bye.orAbsent()) + listOfNotNull(
        incognito.orAbsent(),
        devId,
        devSig,
        poi.orAbsent(),
        atPoi.takeIf { it.isNotBlank() },
        inMultichat,
        hideLoc,
        idle.orAbsent(),
        if (deletedExplicit) deleted else deleted.orAbsent()
    )
    // ["ab", null, 12] encodes to "2:ab~2:12"; lengths count String chars, not bytes.
    return fields.encodeSigned()
}

/**
 * Variant in which the boolean fields are always hashed with their plain
 * value instead of being left out when false.
 */
private fun Announce.nonNullContent(): ByteArray {
    val fields = head(bye) + listOfNotNull(
        incognito,
        devId,
        devSig,
        poi,
        inMultichat,
        hideLoc,
        idle,
        deleted
    )
    return fields.encodeSigned()
}

/**
 * Built with listOf, so a null here is kept as "~", such as a false bye in the legacy formats.
 */
private fun Announce.head(byeField: Boolean?): List<Any?> = listOf(
    nodeId,
    displayName,
    loc.geohash,
    age,
    heightCm,
    weightKg,
    online,
    prefs,
    lookingFor,
    createdAt,
    nowPlaying,
    nowPlayingUrl,
    profileHash,
    byeField,
    ts,
    appVer
)

// Each field is written as "<length>:<value>", a null field as "~".
private fun List<Any?>.encodeSigned(): ByteArray =
    joinToString(separator = "") { f ->
        if (f == null) "~" else f.toString().let { "${it.length}:$it" }
    }.encodeToByteArray()
