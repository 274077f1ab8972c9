/*
 * Holds the same two fields as MessageIdsFromAuthor, but as a separate type, so values of the two
 * types are never equal.
 */
package org.quaveto.evritro.db

data class MsgIdTs(
    val public_uuid: String,
    val ts: Long,
)
