/*
 * Orders recent media references by descending uses, so the most-used come first.
 */
package org.quaveto.evritro.vm

import org.quaveto.evritro.core.RecentMediaRef

val refreshRecentPhotosByUses: Comparator<RecentMediaRef> = Comparator { a, b ->
    compareValues(
        b.uses, a.uses
    )
}
