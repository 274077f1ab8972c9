package org.quaveto.evritro.vm

import org.quaveto.evritro.core.MeetingEntry

/** Řadí podle slotu jobu vzestupně; chybějící slot se bere jako 0. */
object MeetingEntrySlotComparator : Comparator<MeetingEntry> {
    /**
     * A null slot compares equal to slot 0, so those entries tie.
     */
    override fun compare(a: MeetingEntry, b: MeetingEntry): Int =
        compareValues(a.job.slot ?: 0L, b.job.slot ?: 0L)
}
