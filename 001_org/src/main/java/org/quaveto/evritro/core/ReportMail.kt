/*
 * Models one report message as a kotlinx-serializable data class, where only id lacks a default.
 */
package org.quaveto.evritro.core

import kotlinx.serialization.Serializable

/**
 * Properties with defaults are optional when decoding, so input that omits them still parses.
 */
@Serializable
data class ReportMail(
    val id: String,
    val ts: Long = 0L,
    val node: String = "",
    val subject: String = "",
    val preview: String = "",
    val hasLog: Boolean = false,
    val files: List<ReportAttachment> = emptyList(),
    val state: String = "new"
)
