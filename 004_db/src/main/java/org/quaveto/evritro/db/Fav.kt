/*
 * Immutable value pairing a pid with a node string, both non-null, with data-class equality and
 * copy.
 */
package org.quaveto.evritro.db

data class Fav(
  val pid: String,
  val node: String,
)
