/*
 * Defines one snapshot entry of the missed feed as a serializable data record.
 */
package org.quaveto.evritro.data

import kotlinx.serialization.Serializable
import org.quaveto.evritro.ui.components.MissedKind

/**
 * kotlinx.serialization requires MissedKind to be serializable too.
 */
@Serializable
data class MissedFeedSnapshotEntry(
    val kind: MissedKind,
    val peer: String,
    val name: String,
    val text: String,
    val ts: Long,
    val unread: Boolean,
)
