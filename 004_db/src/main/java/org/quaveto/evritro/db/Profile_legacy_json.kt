/*
 * Pairs a non-null node with a non-null json string, compared by value.
 */
package org.quaveto.evritro.db

data class Profile_legacy_json(
  val node: String,
  val json: String,
)
