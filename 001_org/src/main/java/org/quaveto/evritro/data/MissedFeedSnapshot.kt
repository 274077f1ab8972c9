package org.quaveto.evritro.data

import kotlinx.serialization.Serializable

/** Serializable snapshot of the local missed feed. */
@Serializable
data class MissedFeedSnapshot(
    val entries: List<MissedFeedSnapshotEntry>
)
