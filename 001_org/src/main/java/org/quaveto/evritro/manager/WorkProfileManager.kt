/*
 * Keeps the given context, of any type, in a private property.
 */
package org.quaveto.evritro.manager

class WorkProfileManager(
    private val context: Any
) {
}
