/*
 * Groups user and device codes, a verification URL and an expiry in seconds for serialization.
 */
package org.quaveto.evritro.cli.dto

import kotlinx.serialization.Serializable

@Serializable data class DeviceStartDto(
    val userCode: String,
    val deviceCode: String,
    val verifyUrl: String,
    val expiresInSec : Long,
)
