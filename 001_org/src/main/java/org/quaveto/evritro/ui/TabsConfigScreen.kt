/*
 * Shows the tabs settings card in a scrolling full-screen column, with a local flag that the
 * card's pay callback sets to overlay the subscription modal and that dismissing clears.
 */
package org.quaveto.evritro.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.backhandler.BackHandler
import androidx.compose.ui.unit.dp
import org.quaveto.evritro.ui.components.SubscriptionModal
import org.quaveto.evritro.ui.components.TabsSettingsCard
import org.quaveto.evritro.ui.theme.PsColors
import org.quaveto.evritro.vm.AppState

// Tabs settings screen; a paid feature request opens the subscription modal.
@Composable
fun TabsConfigScreen(state: AppState, onBack: () -> Unit) {
    BackHandler(onBack = onBack)
    // Held with remember, so the modal starts closed each time this screen enters composition.
    var showSubs by remember { mutableStateOf(false) }
    // Background comes before padding, so the frame colour also fills the padded margin; padding
    // after verticalScroll scrolls along with the content.
    Column(Modifier.fillMaxSize().background(PsColors.frame).tabSwipe(true, onBack) {}
        .verticalScroll(rememberScrollState()).padding(horizontal = 12.dp, vertical = 8.dp)) {
        TabsSettingsCard(state = state, onPay = { showSubs = true })
    }
    // Placed after the Column so the modal composes above it.
    if (showSubs) SubscriptionModal(state = state, onDismiss = { showSubs = false })
}
