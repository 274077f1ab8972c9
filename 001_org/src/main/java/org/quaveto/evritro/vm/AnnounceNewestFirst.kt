/*
 * Sorts announces newest first by comparing b's timestamp against a's.
 */
package org.quaveto.evritro.vm

import org.quaveto.evritro.core.Announce

private class AnnounceNewestFirst : Comparator<Announce> {
    override fun compare(a: Announce, b: Announce) = compareValues(b.ts, a.ts)
}
