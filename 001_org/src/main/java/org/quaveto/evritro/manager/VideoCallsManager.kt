/*
 * Holds one context argument, typed Any, supplied when constructed.
 */
package org.quaveto.evritro.manager

class VideoCallsManager(
    private val context: Any
) {
}
