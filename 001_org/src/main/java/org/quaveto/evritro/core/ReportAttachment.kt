/*
 * Serializable attachment metadata: name, MIME type, and a size that defaults to zero when
 * omitted.
 */
package org.quaveto.evritro.core

import kotlinx.serialization.Serializable

@Serializable
data class ReportAttachment(
    val name: String,
    val mime: String,
    val size: Long = 0L
)
