package org.quaveto.evritro.vm

import org.quaveto.evritro.core.ChatMsg

/**
 * Vrátí data **jedné** fotky alba. Nejdřív se hledá album v lokální cache: veřejná alba
 * (`pubalbums`), pak zprávy od vlastníka, pak privátní feed. Pokud cache fotku má a je
 * větší než 8 KiB, vrátí se hned bez sítě.
 *
 * Jinak se fotka stáhne od vlastníka a, pokud je album v cache, bajty se do něj dopíšou
 * a zpráva se uloží zpět. `null` = vlastník nic nevydal / stažení selhalo.
 */
internal suspend fun AppState.loadAlbumPhotoBytes(
    owner: String,
    albumId: String,
    photoId: String,
): ByteArray? {
    val key = "$owner|$albumId"
    // A deleted public album counts as missing, so the chat and feed caches are searched instead.
    val pubMsg = dbManager.message("pubalbums", key)?.takeIf {
        !it.deleted
    }
    val chatMsg = if (pubMsg == null) {
        dbManager.messagesMeta(owner).firstOrNull {
            it.album?.id == albumId
        }?.let { dbManager.message(owner, it.publicUuid) }
    } else null
    val feedMsg = if (pubMsg == null && chatMsg == null) {
        dbManager.messagesMeta("private_feed").firstOrNull {
            (it.from == owner) && (it.album?.id == albumId)
        }?.let { dbManager.message("private_feed", it.publicUuid) }
    } else null
    // At most one source is non-null, and it decides where the updated album is written back.
    val cachedAlb = (pubMsg ?: chatMsg ?: feedMsg)?.album
    cachedAlb?.photos
        ?.firstOrNull { it.id == photoId }
        ?.bytes
        ?.takeIf { it.size > 8 * 1024 }
        ?.let { return it }
    val fetched = runCatching { eventManager.fetchAlbumPhoto(owner, albumId, photoId) }
        .onFailure { println("albumphoto: fetch $albumId/$photoId od $owner selhal: $it") }
        .getOrNull() ?: run {
        println("albumphoto: $albumId/$photoId od $owner — majitel nic nevydal (cache=${cachedAlb != null})")
        return null
    }
    println("albumphoto: $albumId/$photoId od $owner staženo ${fetched.size} B")
    // Without a cached album, the fetched bytes are returned but not stored.
    val alb = cachedAlb ?: return fetched
    val updated = alb.copy(
        photos = alb.photos.map {
            if (it.id == photoId) it.copy(bytes = fetched) else it
        },
    )
    when {
        chatMsg != null -> {
            dbManager.replaceMessage(owner, chatMsg.copy(album = updated))
            // Reload the visible list only when this owner's chat is open.
            if (openPeer == owner) refreshMessages(owner)
        }
        feedMsg != null -> dbManager.replaceMessage("private_feed", feedMsg.copy(album = updated))
        // veřejné album (nebo dosud neuložené) se zapíše pod klíčem owner|albumId
        else -> dbManager.replaceMessage(
            "pubalbums",
            ChatMsg(key, owner, album = updated, ts = alb.ts),
        )
    }
    return fetched
}
