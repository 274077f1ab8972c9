/*
 * A plain holder for one contact's details, where only name and note must be given.
 */
package org.quaveto.evritro.core

/**
 * This is not a data class, so equality is by reference.
 */
class ContactCard(
    val name: String,
    val phone: String?,
    val extraPhones: List<String> = emptyList(),
    val whatsappPhone: String? = null,
    val email: String? = null,
    val note: String,
    val photo: ByteArray?,
    val address: String? = null,
    val profileLink: String? = null,
    val groups: List<String> = emptyList(),
    val sourceId: String? = null,
)
