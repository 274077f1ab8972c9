package org.quaveto.evritro.ui.components

import org.quaveto.evritro.core.PaidFeature

/** Runs the paid-feature purchase callback with this row's [PaidFeature]. */
internal class PayFeatureAction(
    private val onPay: (PaidFeature) -> Unit,
    private val feature: PaidFeature
) : () -> Unit {
    /**
     * Each locked row's button asks to buy that row's own feature.
     */
    override fun invoke() = onPay(feature)
}
