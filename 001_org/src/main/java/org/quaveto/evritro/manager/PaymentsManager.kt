/*
 * Keeps one private context of type Any from its constructor.
 */
package org.quaveto.evritro.manager

class PaymentsManager(
    private val context: Any
) {

}
