/*
 * Chooses the AppState call for a grant by its kind: ONCE checks out of the POI, while FOREVER and
 * NEVER revoke that standing choice.
 */
package org.quaveto.evritro.ui

import org.quaveto.evritro.core.PoiGrantKind
import org.quaveto.evritro.vm.AppState

internal class PoiGrantsRevokeAction(
    private val kind: PoiGrantKind,
    private val state: AppState,
    private val node: String,
) : () -> Unit{
    /**
     * The when has no else branch, so a new PoiGrantKind value stops compilation here.
     */
    override fun invoke() = when (kind) {
        PoiGrantKind.ONCE -> state.checkOutOfPoi(node)
        PoiGrantKind.FOREVER -> state.revokePoiAlways(node)
        PoiGrantKind.NEVER -> state.revokePoiNever(node)
    }
}
