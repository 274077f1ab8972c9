package org.quaveto.evritro.core

import kotlinx.serialization.Serializable

/**
 * price and currency are free text; priceLabel drops blank parts, so "120" with currency " " gives
 * "120". A null photo stays null after withoutPhotoBytes.
 */
@Serializable
data class Product(
    val id: String,
    val photo: Photo? = null,
    val name: String = "",
    val description: String = "",
    val price: String = "",
    val currency: String = "",
    val type: ProductType = ProductType.Food,
    /** true — товар помечен удалённым. */
    val deleted: Boolean = false,
) {
    /** «цена» из двух полей: непустые цена и валюта через пробел. */
    fun priceLabel(): String =
        listOf(price, currency).filter { it.isNotBlank() }
            .joinToString(" ")

    /** копия товара, у фото которой байты заменены пустым массивом. */
    fun withoutPhotoBytes(): Product = copy(
        photo = photo?.copy(bytes = ByteArray(0)),
    )
}
