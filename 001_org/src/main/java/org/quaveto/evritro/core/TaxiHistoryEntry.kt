package org.quaveto.evritro.core

import kotlinx.serialization.Serializable

/** A taxi ride request in history. */
@Serializable
data class TaxiHistoryEntry(
    val id: String,
    val from: String,
    val to: String,
    val at: Long,
    val offeredTo: String? = null,
    val active: Boolean = false,
    val createdAt: Long = 0L,
    val cancelled: Boolean = false,
    val cancelReason: String? = null,
    /** Lifecycle milestones. */
    val arrived: Boolean = false,
    val boarded: Boolean = false,
    val finished: Boolean = false,
    val paid: Boolean = false,
    val paymentIntent: String? = null,
    val rated: Boolean = false,
    val ratedByOther: Boolean = false,
    val settlePending: String? = null,
    val lat: Double? = null,
    val lng: Double? = null,
    val toLat: Double? = null,
    val toLng: Double? = null,
)
