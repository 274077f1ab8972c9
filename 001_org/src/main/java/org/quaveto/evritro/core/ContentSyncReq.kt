/*
 * Serializable request payload pairing a col string with a list of ids.
 */
package org.quaveto.evritro.core

import kotlinx.serialization.Serializable

@Serializable
data class ContentSyncReq(
    val col: String,
    val ids: List<String>,
)
