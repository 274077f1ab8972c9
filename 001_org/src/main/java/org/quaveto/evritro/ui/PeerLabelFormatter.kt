/*
 * Formats a peer id for display by delegating to Prefs.label.
 */
package org.quaveto.evritro.ui

import org.quaveto.evritro.core.Prefs

object PeerLabelFormatter : (String) -> CharSequence {

    override fun invoke(it: String): CharSequence = Prefs.label(it)
}
