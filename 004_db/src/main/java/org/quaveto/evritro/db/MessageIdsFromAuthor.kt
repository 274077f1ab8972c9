/*
 * Pairs a public_uuid with its ts as an immutable value that is compared field by field.
 */
package org.quaveto.evritro.db

data class MessageIdsFromAuthor(
    val public_uuid: String,
    val ts: Long,
)
