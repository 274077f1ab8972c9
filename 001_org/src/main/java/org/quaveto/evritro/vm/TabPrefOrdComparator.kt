/*
 * Sorts tab preferences by ord, smallest first.
 */
package org.quaveto.evritro.vm

import org.quaveto.evritro.data.TabPref

internal class TabPrefOrdComparator : Comparator<TabPref> {
    override fun compare(a: TabPref, b: TabPref): Int = compareValues(a.ord, b.ord)
}
