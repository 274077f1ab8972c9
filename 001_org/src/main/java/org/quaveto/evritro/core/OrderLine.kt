/*
 * An immutable, serializable record of one product line in an order, with quantity and pricing.
 */
package org.quaveto.evritro.core

import kotlinx.serialization.Serializable

/**
 * The price is kept as text beside a separate currency, and the type defaults to Food.
 */
@Serializable
data class OrderLine(
    val productId: String,
    val name: String,
    val qty: Int,
    val price: String = "",
    val currency: String = "",
    val type: ProductType = ProductType.Food,
)
