/*
 * Builds a comparator putting announces with the newest ts first.
 */
package org.quaveto.evritro.vm

import org.quaveto.evritro.core.Announce

private fun peersAskTsComparator(): Comparator<Announce> =
    Comparator { a, b -> b.ts.compareTo(a.ts) }
