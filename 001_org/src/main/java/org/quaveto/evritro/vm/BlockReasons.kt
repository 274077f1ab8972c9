/*
 * Reason strings kept per blocked node in the persisted block-reasons map.
 */
package org.quaveto.evritro.vm

object BlockReasons {
    const val HARASSING = "harassing"
    const val SPAM      = "spam"
    const val FAKE      = "fake"
    const val HIDDEN    = "hidden"
}
