/*
 * Holds one context object of any type from its constructor.
 */
package org.quaveto.evritro.manager

class SearchManager(
    private val context: Any
) {
}
