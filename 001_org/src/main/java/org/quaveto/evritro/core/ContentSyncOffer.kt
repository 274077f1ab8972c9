/*
 * Bundles a col string with a list of ContentIdTs values for kotlinx.serialization encoding.
 */
package org.quaveto.evritro.core

import kotlinx.serialization.Serializable

@Serializable
data class ContentSyncOffer(
    val col: String,
    val ids: List<ContentIdTs>
)
