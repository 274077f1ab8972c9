/*
 * Stores a context object of any type, given at construction.
 */
package org.quaveto.evritro.manager

class LookingForManager(
    private val context: Any,
) {

}
