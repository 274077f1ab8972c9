/*
 * Bundles a col string with a list of recs strings for kotlinx.serialization encoding.
 */
package org.quaveto.evritro.core

import kotlinx.serialization.Serializable

@Serializable
data class ContentSyncRecords(
    val col: String,
    val recs: List<String>
)
