/*
 * Orders parked profiles by parkedAt, newest first.
 */
package org.quaveto.evritro.data

import org.quaveto.evritro.core.ParkedProfile

internal class ParkedProfileComparator<T : ParkedProfile> : Comparator<T> {
    override fun compare(a: T, b: T) = compareValues(b.parkedAt, a.parkedAt)
}
