/*
 * Hands the staff member in cardOf to onOpenStaff after clearing cardOf. When cardOf is null,
 * nothing happens.
 */
package org.quaveto.evritro.ui

import androidx.compose.runtime.MutableState

import org.quaveto.evritro.core.StaffMember

private class OpenCardStaffAction(
    private val cardOf: MutableState<StaffMember?>,
    private val onOpenStaff: (StaffMember) -> Unit
) : () -> Unit {

    override fun invoke() {
        cardOf.value?.let { m ->
            cardOf.value = null
            onOpenStaff(m)
        }
    }
}
