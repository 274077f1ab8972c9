/*
 * Holds a context reference of type Any given at construction.
 */
package org.quaveto.evritro.manager

class UsageManager(
    private val context: Any
) {

}
