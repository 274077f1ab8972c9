package org.quaveto.evritro.ui

import org.quaveto.evritro.core.Announce
import org.quaveto.evritro.core.BusinessInfo

/**
 * Klik na POI: s [business] otevře [onOpenBusiness], jinak [onOpen]; obojí s nodeId z [Announce].
 */
internal class PoisSubtabBusinessOpenAction(
    private val business: BusinessInfo?,
    private val onOpenBusiness: (String) -> Unit,
    private val announce: Announce,
    private val onOpen: (String) -> Unit,
) : () -> Unit {
    /**
     * Only whether business is null matters; both branches pass the same nodeId.
     */
    override fun invoke() {
        if (business != null) {
            onOpenBusiness(announce.nodeId)
        } else {
            onOpen(announce.nodeId)
        }
    }
}
