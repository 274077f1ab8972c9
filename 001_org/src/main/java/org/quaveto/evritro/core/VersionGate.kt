package org.quaveto.evritro.core

/** True when this build is marked as outdated. */
object VersionGate {
    /**
     * A process-wide mutable flag that stays false until something sets it.
     */
    var outdated: Boolean = false
}
