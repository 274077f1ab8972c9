package org.quaveto.evritro.core

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/**
 * Chat message: text and/or media attachment.
 * [publicUuid] is the message id, serialized as "id". [from] is the sender's id.
 */
@Serializable
data class ChatMsg(
    @SerialName("id") val publicUuid: String,
    val from: String,
    val text: String? = null,
    val image: Photo? = null,
    val video: VideoClip? = null,
    val album: Album? = null,
    val kind: String? = null,
    val ts: Long,
    val business: Boolean = false,
    val asBusiness: Boolean = false,
    /** Local-only fields; never serialized. */
    @Transient val deleted: Boolean = false,
    @Transient val localTs: Long = 0L,
    @Transient val sortTs: Long = 0L,
    val sig: String? = null,
    val alert: Boolean = false,
    val group: String? = null,
    val mention: String? = null,
    val taxi: TaxiRide? = null,
    val job: JobPost? = null,
    val worker: WorkerCard? = null,
    val order: OrderPayload? = null,
    val seq: Long = 0,
)
