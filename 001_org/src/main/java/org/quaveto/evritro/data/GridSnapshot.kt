package org.quaveto.evritro.data

import kotlinx.serialization.Serializable
import org.quaveto.evritro.core.Announce

/**
 * Snapshot gridu: seznam tile + příznak historie.
 */
@Serializable
data class GridSnapshot(
    val tiles: List<Announce>,
    val keepHistory: Boolean = false,
)

/** Klíč pro snapshot gridu. */
const val GRID_SNAPSHOT_KEY: String = "grid_snapshot"
