package org.quaveto.evritro.vm

/**
 * Predicate that passes the boolean value through unchanged.
 */
val refreshPublicJob: suspend (Boolean) -> Boolean = { it }
