/*
 * Holds a context argument, typed Any, given when it is built.
 */
package org.quaveto.evritro.manager

class OrdersManager(
    private val context: Any
) {
}
