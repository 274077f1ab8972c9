/*
 * A serializable record that holds a node string and a Long ts.
 */
package org.quaveto.evritro.core

import kotlinx.serialization.Serializable

@Serializable
data class PairedDevice(
    val node: String,
    val ts: Long,
)
