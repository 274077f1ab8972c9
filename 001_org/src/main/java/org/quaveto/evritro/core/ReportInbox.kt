/*
 * Serializable wrapper around a list of ReportMail items, which decodes as an empty list when the
 * field is missing.
 */
package org.quaveto.evritro.core

import kotlinx.serialization.Serializable

@Serializable
data class ReportInbox(
    val items: List<ReportMail> = emptyList()
)
