/*
 * Stores a context reference of type Any given by the caller.
 */
package org.quaveto.evritro.manager

class HelpsManager(
    private val context: Any
) {
}
