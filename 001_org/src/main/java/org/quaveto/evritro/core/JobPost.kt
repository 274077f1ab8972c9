package org.quaveto.evritro.core

import kotlinx.serialization.Serializable

@Serializable
data class JobPost(
    val kind: String,
    val title: String,
    val text: String = "",
    val pay: String? = null,
    val currency: String? = null,
    val place: String = "",
    val lat: Double? = null,
    val lng: Double? = null,
    val until: Long = 0,
    val slots: List<Long> = emptyList(),     // offered slots (epoch ms)
    val slotMin: Int = 30,                    // slot length, minutes
    val termMonths: Int = 0,
    val postId: String? = null,
    val slot: Long? = null,                   // booked start (epoch ms)
    val employment: String = "",
    val card: WorkerCard? = null,             // structured worker profile
) {
    /** Case-insensitive search over the listing's text and card fields; a blank query matches everything. */
    fun matches(query: String): Boolean {
        val q = query.trim().lowercase()
        if (q.isEmpty()) return true
        // Null card fields are dropped and a null pay becomes empty, so neither can match a
        // non-empty query.
        val hay = listOf(title, text, place, pay ?: "") +
            listOfNotNull(card?.position, card?.about, card?.skills, card?.experience, card?.education, card?.languages)
        return hay.any { it.lowercase().contains(q) }
    }

    /** Open future slots, soonest first. */
    fun freeSlots(now: Long): List<Long> = slots.filter { it > now }.sorted()

    /**
     * A null slot counts as epoch 0, so the result is just the slot length; the default 30 minutes
     * adds 1,800,000 ms.
     */
    fun slotEnd(): Long = (slot ?: 0L) + slotMin * 60_000L
}
