package org.quaveto.evritro.core

/** JMAP session: adresy API a stahování, účet a ID schránek. */
class JmapSession(
    val apiUrl: String,
    val downloadUrl: String,
    val accountId: String,
    val inboxId: String,
    val archiveId: String,
    /** Okamžik získání session. */
    val at: Long
)
