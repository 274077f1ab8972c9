/*
 * Stores the caller's context object as a private Any property.
 */
package org.quaveto.evritro.manager

class PartnerShipManager(
    private val context: Any
) {
}
