/*
 * Keeps the context it is given, typed Any, as private state.
 */
package org.quaveto.evritro.manager

class RefundsHelpManager(
    private val context: Any
) {

}
