/*
 * Serializable report payload; because shots has a default, decoding succeeds when that field is
 * absent.
 */
package org.quaveto.evritro.core

import kotlinx.serialization.Serializable

@Serializable
data class ReportRequest(
    val node: String,
    val ts: Long,
    val sig: String,
    val subject: String,
    val text: String,
    val shots: List<String> = emptyList()
)
