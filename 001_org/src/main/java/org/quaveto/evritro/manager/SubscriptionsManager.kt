/*
 * Stores one context object of any type for its instance.
 */
package org.quaveto.evritro.manager

class SubscriptionsManager(
    private val context: Any
) {

}
