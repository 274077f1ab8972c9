/*
 * Passes the foreground flag through unchanged, fitting a suspend filter predicate.
 */
package org.quaveto.evritro.vm

class AppStatePredicate31 : suspend (Boolean) -> Boolean {
    override suspend fun invoke(foreground: Boolean): Boolean = foreground
}
