/*
 * Holds one tab's name with its hidden and ord values as longs.
 */
package org.quaveto.evritro.db

data class Tab_pref(
    val name: String,
    val hidden: Long,
    val ord: Long
)
