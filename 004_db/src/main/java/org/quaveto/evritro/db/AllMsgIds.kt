/*
 * Pairs a peer string with a public_uuid string as one value object.
 */
package org.quaveto.evritro.db

data class AllMsgIds(
    val peer: String,
    val public_uuid: String
)
