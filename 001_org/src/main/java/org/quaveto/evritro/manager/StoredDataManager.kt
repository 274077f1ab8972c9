/*
 * Holds the caller's context value, typed Any, passed at construction.
 */
package org.quaveto.evritro.manager

class StoredDataManager(
    private val context: Any
) {
}
