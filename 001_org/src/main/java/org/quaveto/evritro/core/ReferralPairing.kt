/*
 * Holds a code with its paired devices, client hits and integer counters as one serializable
 * value.
 */
package org.quaveto.evritro.core

import kotlinx.serialization.Serializable

/**
 * Only code lacks a default, so decoded input may omit every other field.
 */
@Serializable
data class ReferralPairing(
    val code: String,
    val eurPerUser: Int = 0,
    val devices: List<PairedDevice> = emptyList(),
    val hits: List<ReferralClient> = emptyList(),
    val total: Int = 0,
    val paid: Int = 0,
    val unpaid: Int = 0,
)
