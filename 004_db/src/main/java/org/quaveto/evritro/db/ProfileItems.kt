/*
 * Holds a non-null media_id with its Long ord, compared by value.
 */
package org.quaveto.evritro.db

data class ProfileItems(
  val media_id: String,
  val ord: Long,
)
