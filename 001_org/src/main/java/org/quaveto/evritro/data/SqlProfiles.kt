/*
 * Stores and rebuilds profiles for one pid. save writes the profile row, per-node key-value
 * entries, media through SqlMedia, and the ordered item, heart and link lists. load reads these
 * back and splits the media by kind. Both methods key a node's media by
 * MediaOwner.profile(nodeId), so all of its photos and videos, including business and product
 * photos, sit under one owner. Each list table is cleared and refilled on save, and a list's
 * positions are stored as ord values.
 */
package org.quaveto.evritro.data

import kotlinx.serialization.json.Json
import org.quaveto.evritro.core.BusinessInfo
import org.quaveto.evritro.core.Profile
import org.quaveto.evritro.db.EvritroDb

/** Persists + loads [Profile][org.quaveto.evritro.core.Profile]s, with all their media grouped under the
 * profile's media owner via the shared [SqlMedia] helper. */
class SqlProfiles(private val pid: String, private val db: EvritroDb, private val files: MediaFiles) {
    private val json = kotlinx.serialization.json.Json { ignoreUnknownKeys = true } // ignoreUnknownKeys: tolerate unknown BusinessInfo fields
    /**
     * The helper gets the same pid, db and files, so media rows land under the same pid as the
     * profile rows.
     */
    private val media = SqlMedia(pid, db, files)

    /**
     * Media is written before the profile row. The item, heart and link tables are then fully
     * replaced, so a profile saved with fewer photos than before loses the extra item rows.
     */
    fun save(profile: Profile) {
        val owner = MediaOwner.profile(profile.nodeId)
        // saving our own profile ("me") lifts its deleted flag
        if (profile.nodeId == "me") db.evritroQueries.undeleteProfile(pid, profile.nodeId)
        // bio visibility and the peer's "changed" stamp are kept per node in the key-value store
        db.evritroQueries.putKv(pid, "bio_public|${profile.nodeId}", if (profile.bioPublic) "1" else "0")
        // A changedAt of zero or less writes nothing and leaves any earlier stamp in place, so
        // load still returns that older value.
        if (profile.changedAt > 0) db.evritroQueries.putKv(pid, "profile_changed|${profile.nodeId}", profile.changedAt.toString())
        profile.photos.forEach { media.savePhoto(owner, it) }
        profile.videos.forEach { media.saveVideo(owner, it) }
        profile.business?.let { b ->
            b.photos.forEach { media.savePhoto(owner, it) }
            // Only products with a photo contribute one. Because they share the profile's owner,
            // load finds them in the same byId map.
            b.products.mapNotNull { it.photo }.forEach { media.savePhoto(owner, it) }
        }
        db.evritroQueries.upsertProfile(
            pid, profile.nodeId, profile.displayName, profile.bio, profile.age?.toLong(),
            profile.heightCm?.toLong(), profile.weightKg?.toLong(), profile.prefs, profile.lookingFor,
            if (profile.vip) 1L else 0L, profile.plat, profile.form, if (profile.web3) 1L else 0L,
            profile.hearts.toLong(), if (profile.tipOpen) 1L else 0L, profile.socials, profile.lang,
            profile.stars?.toLong(), if (profile.heartsGiven != null) 1L else 0L,
            profile.activeId, profile.activeSince,
            profile.pubKey, profile.nodeSig, profile.roleCert,
            profile.business?.let { json.encodeToString(BusinessInfo.serializer(), it.withoutPhotoBytes()) },
        )
        // grouped media order: photos first, then videos
        db.evritroQueries.clearProfileItems(pid, profile.nodeId)
        (profile.photos.map { it.id } + profile.videos.map { it.id })
            .forEachIndexed { i, id -> db.evritroQueries.addProfileItem(pid, profile.nodeId, id, i.toLong()) }
        // Hearts are cleared even when heartsGiven is null. In that case the row's known flag is
        // 0, which tells load to return null rather than an empty list.
        db.evritroQueries.clearProfileHearts(pid, profile.nodeId)
        // hearts.given: null = unknown - store ONLY when known
        profile.heartsGiven?.forEachIndexed { i, nid ->
            db.evritroQueries.addProfileHeart(pid, profile.nodeId, nid, i.toLong())
        }
        // linked ids - full replace, like hearts
        db.evritroQueries.clearProfileLinks(pid, profile.nodeId)
        // Each identity's list index becomes its ord, so the list keeps its order.
        profile.linkedIds.forEachIndexed { i, identity ->
            db.evritroQueries.addProfileLink(pid, profile.nodeId, identity, i.toLong())
        }
    }

    /**
     * Returns null when the pid has no row for this node. withBytes is passed unchanged to every
     * photoOf and videoOf call.
     */
    fun load(node: String, withBytes: Boolean): Profile? {
        val row = db.evritroQueries.profileFor(pid, node).executeAsOneOrNull() ?: return null
        val deleted = row.deleted != 0L
        val owner = MediaOwner.profile(node)
        val byId = media.rowsOf(owner)
        // Sorting by ord restores save's order. For example, photos p1 and p2 plus video v1 are
        // stored at ord 0, 1 and 2.
        val ids = db.evritroQueries.profileItems(pid, node).executeAsList().sortedBy { it.ord }.map { it.media_id }
        val bioPublic = db.evritroQueries.getKv(pid, "bio_public|$node").executeAsOneOrNull() == "1"
        val peerChanged = db.evritroQueries.getKv(pid, "profile_changed|$node").executeAsOneOrNull()?.toLongOrNull() ?: 0L
        // An id is looked up by its media row's kind, or by "" when there is no row, so each id
        // lands in the photo or video list only if MediaKind.of maps it there.
        val photos = ids.filter { MediaKind.of(byId[it]?.kind ?: "") == MediaKind.PHOTO }
            .map { media.photoOf(owner, byId[it], it, withBytes) }
        val videos = ids.filter { MediaKind.of(byId[it]?.kind ?: "") == MediaKind.VIDEO }
            .map { media.videoOf(owner, byId[it], it, withBytes) }
        // heartsGiven: real list only if known, else null (unknown) - never collapse to empty
        val heartsGiven = if (row.hearts_given_known != 0L)
            db.evritroQueries.profileHearts(pid, node).executeAsList() else null
        val business = row.business?.let {
            // Malformed business JSON yields a null business instead of an exception. Business
            // photos without a media row are dropped, and a product whose photo has no row keeps a
            // null photo.
            runCatching { json.decodeFromString(BusinessInfo.serializer(), it) }.getOrNull()?.let { b ->
                b.copy(
                    photos = b.photos.mapNotNull { p -> byId[p.id]?.let { r -> media.photoOf(owner, r, p.id, withBytes) } },
                    products = b.products.map { pr ->
                        pr.copy(photo = pr.photo?.let { p -> byId[p.id]?.let { r -> media.photoOf(owner, r, p.id, withBytes) } })
                    },
                )
            }
        }
        // demo is always false here. It is not persisted by save.
        return Profile(
            row.node, row.display_name, row.bio, row.age?.toInt(), row.height_cm?.toInt(), row.weight_kg?.toInt(),
            row.prefs, row.looking_for, bioPublic, photos, videos, row.vip != 0L, row.plat, row.form,
            row.web3 != 0L, row.hearts.toInt(), row.tip_open != 0L, demo = false, row.socials, row.lang,
            row.stars?.toInt(), heartsGiven,
            db.evritroQueries.profileLinks(pid, node).executeAsList(),
            row.active_id, row.active_since, row.pub_key, row.node_sig, row.role_cert, business,
            deleted, peerChanged,
        )
    }

    fun nodes(): List<String> = db.evritroQueries.profileNodes(pid).executeAsList()
    fun delete(node: String) { db.evritroQueries.deleteProfile(pid, node) }
    /**
     * This is the same query save runs for "me".
     */
    fun undelete(node: String) { db.evritroQueries.undeleteProfile(pid, node) }
}
