package org.quaveto.evritro.data

import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import org.quaveto.evritro.core.Announce
import org.quaveto.evritro.provider.ContentManager

/**
 * Loads the nearby list and the grid and missed-feed snapshots persisted by an
 * earlier session.
 *
 * The nearby list reads the provider's peers first, falling back to the legacy
 * store blob when the provider has none. Any failure yields an empty result.
 */
object NearbyCache {

    /**
     * Unknown keys are ignored, so a snapshot with extra fields still decodes instead of falling
     * through to the empty or null default.
     */
    private val json = Json { ignoreUnknownKeys = true }

    suspend fun load(): List<Announce> = runCatching {
        // The blob is tried only when the provider returns an empty list; if peers() throws, the
        // outer catch returns empty without reading the blob.
        ContentManager.provider.peers().ifEmpty { legacyBlob() }
    }.getOrDefault(emptyList())

    private suspend fun legacyBlob(): List<Announce> = runCatching {
        // A missing key counts as no blob.
        val raw = ContentManager.store.getValue(NEARBY_CACHE_KEY)
            ?: return@runCatching emptyList()
        json.decodeFromString(ListSerializer(Announce.serializer()), raw)
    }.getOrDefault(emptyList())

    /** The persisted grid snapshot, or null when none is stored or it can't be read. */
    suspend fun loadGridSnapshot(): GridSnapshot? = runCatching {
        val raw = ContentManager.store.getValue("grid_snapshot")
            ?: return@runCatching null
        json.decodeFromString(GridSnapshot.serializer(), raw)
    }.getOrNull()

    /** Entries of the persisted missed feed. */
    suspend fun loadMissedFeed(): List<MissedFeedSnapshotEntry> = runCatching {
        val raw = ContentManager.store.getValue("missed_feed")
            ?: return@runCatching emptyList()
        // Only the entries are kept; any other snapshot fields are dropped.
        json.decodeFromString(MissedFeedSnapshot.serializer(), raw).entries
    }.getOrDefault(emptyList())
}
