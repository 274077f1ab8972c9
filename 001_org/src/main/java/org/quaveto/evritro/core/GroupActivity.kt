package org.quaveto.evritro.core

/** Per-group activity: participant count, message count, last timestamp. */
data class GroupActivity(val participants: Int, val messages: Int, val lastTs: Long)
