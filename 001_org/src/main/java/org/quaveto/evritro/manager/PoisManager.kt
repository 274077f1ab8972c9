/*
 * Holds a context reference of any type, passed in by caller.
 */
package org.quaveto.evritro.manager

class PoisManager(
    private val context: Any
) {

}
