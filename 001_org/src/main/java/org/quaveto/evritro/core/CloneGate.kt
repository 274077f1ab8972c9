/*
 * Holds a single shared mutable flag, which starts as false.
 */
package org.quaveto.evritro.core

object CloneGate {
    var enabled = false
}
