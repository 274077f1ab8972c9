/*
 * Pairs a code string with a clone key that may be null.
 */
package org.quaveto.evritro.core

data class CliPairCode(val code: String, val cloneKey: String?)
