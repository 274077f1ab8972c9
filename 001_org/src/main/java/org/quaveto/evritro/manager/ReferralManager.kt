/*
 * Stores a context value of type Any supplied at construction.
 */
package org.quaveto.evritro.manager

class ReferralManager(
    private val context: Any
) {

}
