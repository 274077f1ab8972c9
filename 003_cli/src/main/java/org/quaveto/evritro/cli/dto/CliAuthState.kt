/*
 * Serializable record of codes, status and save time; name, cloneKey and cloned take defaults when
 * missing.
 */
package org.quaveto.evritro.cli.dto

import kotlinx.serialization.Serializable

@Serializable
data class CliAuthState(
    val userCode: String,
    val deviceCode: String,
    val status: String,
    val name: String? = null,
    val savedAt: Long,
    val cloneKey: String? = null,
    val cloned: Boolean = false,
)
