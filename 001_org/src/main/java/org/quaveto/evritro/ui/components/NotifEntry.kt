package org.quaveto.evritro.ui.components

import org.quaveto.evritro.ui.IncomingSub

/** Notification-stream entry. [openSub] carries the incoming
 *  subscription shown by the row, if any. */
data class NotifEntry(
    val id: String,
    val ts: Long,
    val name: String,
    val text: String,
    val photo: ByteArray?,
    /** Non-null for a 1:1 chat (DM) notification — the chat peer. */
    val chatPeer: String? = null,
    val openSub: IncomingSub? = null,
    /** Non-null for a group-activity row — the group id. */
    val groupMsg: String? = null,
    /** Non-null for a follow-request notif row — the requester. */
    val followReq: String? = null,
)
