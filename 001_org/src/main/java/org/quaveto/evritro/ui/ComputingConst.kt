/*
 * Holds a single compile-time Boolean flag whose value is false.
 */
package org.quaveto.evritro.ui

object ComputingConst {
    const val CONNECTED_TAB_ENABLED: Boolean = false
}
