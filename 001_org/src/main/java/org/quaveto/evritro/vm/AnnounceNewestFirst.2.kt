/*
 * Sorts announcements by descending ts, so larger timestamps come first.
 */
package org.quaveto.evritro.vm

import org.quaveto.evritro.core.Announce

class AnnounceNewestFirst : java.util.Comparator<Announce> {
    override fun compare(aAnn: Announce, bAnn: Announce): Int =
        compareValues(bAnn.ts, aAnn.ts)
}
