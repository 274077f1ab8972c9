/*
 * Holds a behavior's score and the millisecond timestamp at which that score was last set.
 */
package org.quaveto.evritro.core

data class BehaviorScore(val value: Double, val ts: Long)
