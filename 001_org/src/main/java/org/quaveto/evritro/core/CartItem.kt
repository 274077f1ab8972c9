/*
 * Serializable cart line naming a product by id, with a quantity of one when it is omitted.
 */
package org.quaveto.evritro.core

import kotlinx.serialization.Serializable

@Serializable
data class CartItem(
    val productId: String,
    val qty: Int = 1,
)
