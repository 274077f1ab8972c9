/*
 * Keeps a context object of any type, passed in at construction.
 */
package org.quaveto.evritro.manager

class GuidesManager(
    private val context: Any
) {
}
