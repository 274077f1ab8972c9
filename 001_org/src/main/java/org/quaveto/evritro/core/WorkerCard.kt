/*
 * Holds a worker's job card as a serializable value, with its CV bytes handled by
 * Base64ByteArraySerializer. publicPart and fullName derive display forms, and isFilled counts a
 * card as filled once position is non-blank. equals and hashCode are written by hand so the CV
 * ByteArray is compared and hashed by content.
 */
package org.quaveto.evritro.core

import kotlinx.serialization.Serializable

@Serializable
data class WorkerCard(
    val firstName: String = "",
    val lastName: String = "",
    val position: String = "",
    val photos: List<Photo> = emptyList(),
    val about: String = "",
    val experience: String = "",
    val education: String = "",
    val skills: String = "",
    val languages: String = "",
    val licence: String = "",
    val employmentTypes: List<String> = emptyList(),
    val expectedPay: String = "",
    val availableFrom: String = "",
    val place: String = "",
    val phone: String = "",
    val email: String = "",
    val vacation: String = "",
    val doctor: String = "",
    @Serializable(with = Base64ByteArraySerializer::class)
    val cv: ByteArray? = null,
    val cvName: String = ""
) {
    val isFilled: Boolean get() = position.isNotBlank()

    /**
     * Every other field falls back to its constructor default, so the result carries no contact
     * details, CV or about text; a card with no photos keeps an empty list.
     */
    fun publicPart(): WorkerCard = WorkerCard(
        firstName = firstName,
        lastName = lastName,
        position = position,
        photos = photos.take(1)
    )

    /**
     * Blank parts are dropped before joining, so ("Ann", "") gives "Ann" and two blank names give
     * an empty string.
     */
    fun fullName(): String = listOf(firstName, lastName)
        .filter { it.isNotBlank() }
        .joinToString(" ")

    // The cv bytes are compared by content, not by reference.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is WorkerCard) return false
        // Every constructor property is compared; the last clause treats two null CVs as equal and
        // a null against a non-null as different.
        return position == other.position &&
            firstName == other.firstName &&
            lastName == other.lastName &&
            about == other.about &&
            experience == other.experience &&
            education == other.education &&
            skills == other.skills &&
            languages == other.languages &&
            licence == other.licence &&
            employmentTypes == other.employmentTypes &&
            expectedPay == other.expectedPay &&
            availableFrom == other.availableFrom &&
            place == other.place &&
            phone == other.phone &&
            email == other.email &&
            cvName == other.cvName &&
            vacation == other.vacation &&
            doctor == other.doctor &&
            photos == other.photos &&
            (if (cv != null) cv.contentEquals(other.cv) else other.cv == null)
    }

    /**
     * Covers the same fields as equals, with contentHashCode for the CV, so cards equal under
     * equals hash alike; a null CV contributes 0.
     */
    override fun hashCode(): Int {
        var result = position.hashCode()
        listOf(
            firstName,
            lastName,
            vacation,
            doctor,
            about,
            experience,
            education,
            skills,
            languages,
            licence,
            expectedPay,
            availableFrom,
            place,
            phone,
            email,
            cvName
        ).forEach { result = 31 * result + it.hashCode() }
        result = 31 * result + employmentTypes.hashCode()
        result = 31 * result + photos.hashCode()
        result = 31 * result + (cv?.contentHashCode() ?: 0)
        return result
    }
}
