/*
 * Serializable business profile holding contact details, tax identifiers, category flags and lists
 * of photos, products and staff, with validity checks and a copy that drops photo bytes.
 */
package org.quaveto.evritro.core

import kotlinx.serialization.Serializable

@Serializable
data class BusinessInfo(
    val name: String = "",
    val address: String = "",
    val phone: String = "",
    val email: String = "",
    val web: String = "",
    val hours: String = "",
    val description: String = "",
    val ico: String = "",
    val dic: String = "",
    val food: Boolean = false,
    val doctor: Boolean = false,
    val lawyer: Boolean = false,
    val revtag: String = "",
    val photos: List<Photo> = emptyList(),  // max 6
    val products: List<Product> = emptyList(), // max 100
    val staff: List<StaffMember> = emptyList()
) {
    companion object {
        const val MAX_PHOTOS = 6
        const val MAX_PRODUCTS = 100
    }

    /**
     * Only name, address, ico and dic must be non-blank.
     */
    val isValid: Boolean get() = name.isNotBlank() && address.isNotBlank() && ico.isNotBlank() && dic.isNotBlank()
    /**
     * True only when every field equals its constructor default.
     */
    val isEmpty: Boolean get() = this == BusinessInfo()

    val cover: Photo? get() = photos.firstOrNull()

    /**
     * Empties each photo's bytes, delegates products to their own stripping and keeps staff
     * unchanged.
     */
    fun withoutPhotoBytes(): BusinessInfo = copy(
        photos = photos.map { it.copy(bytes = byteArrayOf()) },
        products = products.map { it.withoutPhotoBytes() }
    )
}
