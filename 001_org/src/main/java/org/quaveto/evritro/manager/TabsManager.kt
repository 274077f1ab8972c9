/*
 * Keeps a private context of type Any, passed to its constructor.
 */
package org.quaveto.evritro.manager

class TabsManager(private val context: Any) {

}
