/*
 * Remembers a handler that writes a StaffMember, built from the post's sender and the job's card,
 * into cardOf.
 */
package org.quaveto.evritro.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import org.quaveto.evritro.core.ChatMsg
import org.quaveto.evritro.core.JobPost
import org.quaveto.evritro.core.StaffMember

/**
 * A null card gives an empty name and a null photo, and a card with no photos also gives a null
 * photo.
 */
@Composable
private fun ShowStaffCardAction(
    post: ChatMsg,
    j: JobPost,
    cardOf: MutableState<StaffMember?>,
) = remember(post, j, cardOf) {
    { cardOf.value = StaffMember(
            post.from,
            j.card?.fullName() ?: "",
            photo = j.card?.photos?.firstOrNull(),
            card = j.card,
        ) }
}
