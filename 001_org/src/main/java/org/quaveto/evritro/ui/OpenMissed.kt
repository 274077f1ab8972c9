package org.quaveto.evritro.ui

import androidx.compose.runtime.MutableState
import org.quaveto.evritro.ui.components.MissedItem
import org.quaveto.evritro.ui.components.MissedKind
import org.quaveto.evritro.vm.AppState

/**
 * Opens a missed [item]: hearts and visitors open their Incoming sub-tab while that tab is shown;
 * otherwise a message opens the chat, a timeline entry the timeline and anything else the profile.
 */
internal fun openMissed(
    shownTabs: List<Tab>,
    state: AppState,
    tab: MutableState<Tab>,
    incomingSub: MutableState<IncomingSub>,
    stack: MutableState<List<Nav>>,
    kind: MissedKind,
    item: MissedItem,
) {
    val sub = when (kind) {
        MissedKind.Hearts -> IncomingSub.Interests
        MissedKind.Visitors -> IncomingSub.Visitors
        else -> null
    }
    if (sub != null && Tab.Incoming in shownTabs) {
        openIncomingSub(stack, tab, incomingSub, sub)
        return
    }
    pushNav(
        stack,
        when (kind) {
            MissedKind.Messages -> Nav.Chat(item.peer)
            MissedKind.Timeline -> Nav.Timeline(item.peer)
            else -> Nav.Profile(item.peer)
        },
    )
}
