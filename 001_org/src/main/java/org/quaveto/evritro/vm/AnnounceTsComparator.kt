/*
 * Orders announcements by ts, with the arguments swapped to reverse order.
 */
package org.quaveto.evritro.vm

import org.quaveto.evritro.core.Announce

// Newest first.
internal class AnnounceTsComparator : Comparator<Announce> {
    override fun compare(a: Announce, b: Announce): Int =
        compareValues(b.ts, a.ts)
}
