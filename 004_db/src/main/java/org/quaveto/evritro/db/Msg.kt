/*
 * Carries one message row as an immutable value whose equality, hashCode and copy cover every
 * listed field.
 */
package org.quaveto.evritro.db

/**
 * The nullable columns, such as text, kind, grp and the *_json strings, may be absent, while every
 * Long column is always set.
 */
data class Msg(
    val pid: String,
    val peer: String,
    val public_uuid: String,
    val ts: Long,
    val from_node: String,
    val text: String?,
    val kind: String?,
    val sig: String?,
    val alert: Long,
    val grp: String?,
    val mention: String?,
    val taxi: String?,
    val image_id: String?,
    val video_id: String?,
    val album_id: String?,
    val order_json: String?,
    val job_json: String?,
    val worker_json: String?,
    val deleted: Long,
    val biz: Long,
    val local_ts: Long,
    val sort_ts: Long,
)
