/*
 * Keeps a private context value of any type from its caller.
 */
package org.quaveto.evritro.manager

class VacationsManager(
    private val context: Any
) {
}
