/*
 * Builds a callback that takes a missed kind and item and passes them to openMissed, along with
 * the tabs, app state and navigation holders captured here.
 */
package org.quaveto.evritro.ui

import androidx.compose.runtime.MutableState
import org.quaveto.evritro.ui.components.MissedItem
import org.quaveto.evritro.ui.components.MissedKind
import org.quaveto.evritro.vm.AppState

/**
 * The MutableState holders are captured, not their values, so each call passes the live state
 * objects rather than a copy taken when the lambda was built.
 */
internal fun missedHandler(
    shownTabs: List<Tab>,
    state: AppState,
    tab: MutableState<Tab>,
    incomingSub: MutableState<IncomingSub>,
    stack: MutableState<List<Nav>>
): (MissedKind, MissedItem) -> Unit =
    { kind, item ->
        openMissed(
            shownTabs,
            state,
            tab,
            incomingSub,
            stack,
            kind,
            item
        )
    }
