package org.quaveto.evritro.core

/** Одна строка «Встреч»: заявка [job] из сообщения [msg] с пиром [peer];
 *  [mine] — своя ли заявка, [status] — её состояние. */
data class MeetingEntry(
    val peer: String, val msg: ChatMsg, val job: JobPost, val mine: Boolean,
    val status: MeetingStatus,
)
