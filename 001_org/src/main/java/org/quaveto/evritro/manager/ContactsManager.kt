/*
 * Accepts a context of type Any in its constructor and defines nothing else.
 */
package org.quaveto.evritro.manager

class ContactsManager(
    private val context: Any
) {
}
