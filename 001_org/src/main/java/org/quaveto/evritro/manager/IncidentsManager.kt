/*
 * Holds one private context value, typed Any, supplied when constructed.
 */
package org.quaveto.evritro.manager

class IncidentsManager(
    private val context: Any
) {
}
