/*
 * Passes the interactive flag through unchanged, fitting a suspend filter predicate.
 */
package org.quaveto.evritro.vm

class AppStatePredicate41 : suspend (Boolean) -> Boolean {
    override suspend fun invoke(interactive: Boolean): Boolean = interactive
}
