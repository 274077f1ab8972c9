/*
 * Holds one key-value pair of strings k and v, compared by value.
 */
package org.quaveto.evritro.db

data class AllKv(
    val k: String,
    val v: String
)
