/*
 * Holds a private context reference of type Any from its constructor.
 */
package org.quaveto.evritro.manager

class WorksManager(
    private val context: Any
) {

}
