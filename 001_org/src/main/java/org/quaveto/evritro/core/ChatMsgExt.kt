package org.quaveto.evritro.core

/** Post visible on the public map. */
fun ChatMsg.publicAlive(now: Long): Boolean = now - ts <= 90_000_000L

/** Carries a job/help/taxi/order card structure. */
fun ChatMsg.isStructured(): Boolean = job != null || worker != null || taxi != null || order != null

/** Copy without raw video bytes (the message video and the album's videos). */
fun ChatMsg.withoutVideoBytes(): ChatMsg =
    copy(video = video?.copy(bytes = ByteArray(0)), album = album?.withoutVideoBytes())

/** True when the message still references a public post or media object. */
fun ChatMsg.hasPostReference(): Boolean =
    !text.isNullOrBlank() ||
        image != null ||
        video != null ||
        album?.let { it.photos.isNotEmpty() || it.videos.isNotEmpty() } == true

/** True when this message still carries post content. */
fun ChatMsg.hasPostContent(): Boolean =
    !text.isNullOrBlank() ||
        image?.bytes?.isNotEmpty() == true ||
        video?.let { it.bytes.isNotEmpty() || it.thumbFrames.isNotEmpty() } == true ||
        album?.let { it.photos.isNotEmpty() || it.videos.isNotEmpty() } == true

/** Canonical bytes for public-post identity and author signature. */
fun ChatMsg.publicSignedContent(): ByteArray {
    // Field order is part of the signed format, so reordering or inserting a field changes every
    // public id and signature.
    val fields = buildList {
        add(publicUuid)
        add(from)
        add(ts.toString())
        add(kind.orEmpty())
        add(text.orEmpty())
        add(image?.id.orEmpty())
        add(video?.id.orEmpty())
        add(album?.id.orEmpty())
        // The marker is present only when alert is set, which keeps the bytes of non-alert posts
        // unchanged.
        if (alert) add("alert")
        taxi?.let {
            // The "taxi" and "job" tags mark which card's fields follow, so values from different
            // cards cannot produce the same bytes.
            add("taxi"); add(it.from); add(it.to); add(it.at.toString())
            add(it.lat.toString()); add(it.lng.toString())
            add(it.toLat.toString()); add(it.toLng.toString())
        }
        job?.let {
            add("job"); add(it.kind); add(it.title); add(it.text)
            // Slots are signed in list order, so reordering them gives different bytes.
            add(it.place); add(it.until.toString()); add(it.slots.joinToString(","))
        }
    }
    // Length-prefixed fields keep the concatenation unambiguous.
    return fields.joinToString("") { "${it.length}:$it" }.encodeToByteArray()
}

/** Return a copy without media bytes. Media ids/metadata remain. */
fun ChatMsg.withoutMediaBytes(): ChatMsg = copy(
    image = image?.copy(bytes = ByteArray(0)),
    video = video?.copy(bytes = ByteArray(0)),
    album = album?.copy(
        photos = album.photos.map { it.copy(bytes = ByteArray(0)) },
        videos = album.videos.map { it.copy(bytes = ByteArray(0)) },
    )
)
