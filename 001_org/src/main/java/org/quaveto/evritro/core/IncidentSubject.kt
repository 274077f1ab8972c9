/*
 * Holds the subject prefix and the title used when a title is blank.
 */
package org.quaveto.evritro.core

object IncidentSubject {
    const val PREFIX = "EvriTro incident:"
    const val FALLBACK = "problem"
}
