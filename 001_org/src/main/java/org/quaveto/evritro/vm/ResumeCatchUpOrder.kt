package org.quaveto.evritro.vm

import org.quaveto.evritro.core.Announce

/**
 * Nejnovejsi (podle ts) prvni.
 */
val resumeCatchUpOrder: Comparator<Announce> = compareByDescending { it.ts }
