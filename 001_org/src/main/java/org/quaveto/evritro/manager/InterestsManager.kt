/*
 * Wraps a context argument of any type in a private property.
 */
package org.quaveto.evritro.manager

class InterestsManager(
    private val context: Any
) {

}
