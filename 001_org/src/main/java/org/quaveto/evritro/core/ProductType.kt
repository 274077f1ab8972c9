package org.quaveto.evritro.core

import kotlinx.serialization.Serializable

/**
 * тип товара.
 */
@Serializable
enum class ProductType { Food, Drink, Ticket, Goods, Service, DailyMenu }
