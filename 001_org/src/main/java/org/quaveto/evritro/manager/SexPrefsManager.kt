/*
 * Keeps a context argument of type Any in a private property.
 */
package org.quaveto.evritro.manager

class SexPrefsManager(
    private val context: Any
) {

}
