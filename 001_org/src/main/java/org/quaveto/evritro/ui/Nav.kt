package org.quaveto.evritro.ui

import androidx.compose.ui.geometry.Rect
import org.quaveto.evritro.core.StaffMember
import org.quaveto.evritro.core.randomId

/**
 * Sealed, so the when in sameTargetAs must cover every subtype; a new destination needs its own
 * branch there.
 */
internal sealed interface Nav {
    /**
     * Only Profile and Chat can be modal; every other destination keeps this false default.
     */
    val modal: Boolean get() = false

    /**
     * Data-class equality compares every field, but sameTargetAs matches profiles by node alone.
     */
    data class Profile(
        val node: String,
        val origin: Rect? = null,
        override val modal: Boolean = false,
        val siblings: List<String>? = null,
        /** When true, opening this profile does not record a visit. */
        val noVisit: Boolean = false
    ) : Nav

    object EditProfile : Nav

    data class Chat(
        val node: String,
        override val modal: Boolean = false
    ) : Nav

    data class Timeline(
        val node: String,
        /** When set, the timeline shows the contact's private posts
         *  instead of the public timeline. */
        val privateTl: Boolean = false
    ) : Nav

    data class Business(
        val node: String,
        /** Per-open id; defaults to a fresh random id so two opens of
         *  the same business are not equal. */
        val visit: String = randomId()
    ) : Nav

    /** Shows a business staff member. */
    data class Staff(val member: StaffMember) : Nav

    /** Shopping cart for the business [node]. */
    data class Cart(val node: String) : Nav

    /** The "missed" screen. */
    object Missed : Nav

    /** The tabs configuration screen. */
    object TabsConfig : Nav
}
