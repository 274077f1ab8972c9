/*
 * debug controls for the settings screen: a honeypot switch and a radio group that picks a local
 * account-mode override. Both read their values from flows on AppState and write changes back
 * through its setters, so what is shown is always the state's value, not a local copy.
 */
package org.quaveto.evritro.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.runtime.collectAsState
import org.jetbrains.compose.ui.tooling.preview.Preview
import org.quaveto.evritro.core.DebugAppMode
import org.quaveto.evritro.ui.preview.PsPreview
import org.quaveto.evritro.ui.preview.rememberPreviewAppState
import org.quaveto.evritro.ui.theme.PsColors
import org.quaveto.evritro.vm.AppState

/**
 * the order of these mode-to-label pairs is the order of the radio rows.
 */
private val modeOptions = listOf(
    DebugAppMode.REAL to "Skutečný stav (bez overridu)",
    DebugAppMode.NEW_USER to "Nový uživatel (zamčené funkce, honeypot vždy)",
    DebugAppMode.OLD_USER to "Starousedlík (zamčené funkce, honeypot nikdy)",
    DebugAppMode.PAYED to "Platící (odemčené placené funkce)",
    DebugAppMode.PROMO to "Promo/VIP (vše odemčené)",
)

// debug kontroly v záložce Settings: honeypot + lokální override módu účtu
@Composable
fun DebugSettingsTab(state: AppState) {
    // collectAsState subscribes to the flows, so every new value recomposes the tab.
    val honeypot by state.debugHoneypot.collectAsState()
    val mode by state.debugMode.collectAsState()
    Column(
        Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        Text("Antispam", color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold)
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text("Honeypot (v debugu jinak vypnutý)", Modifier.weight(1f), color = Color.White, fontSize = 14.sp)
            // checked comes only from the flow, so a toggle shows once setDebugHoneypot makes the
            // flow emit the new value.
            Switch(checked = honeypot, onCheckedChange = { state.setDebugHoneypot(it) })
        }
        // a zero-width spacer still counts as a Column child, so spacedBy adds one more 6 dp gap,
        // making 12 dp between the switch row and the next heading.
        Spacer(Modifier.width(0.dp))
        Text("Režim účtu", color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold)
        Text(
            "Jen lokální override pro testování — nikam se nešíří.",
            color = PsColors.textSecondary, fontSize = 12.sp,
        )
        modeOptions.forEach { (m, label) ->
            Row(
                Modifier.fillMaxWidth().clickable { state.setDebugMode(m) },
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // a radio is marked only when the current mode equals its entry; a mode not in the
                // list leaves every radio unmarked.
                RadioButton(selected = mode == m, onClick = { state.setDebugMode(m) })
                Text(label, color = Color.White, fontSize = 14.sp)
            }
        }
    }
}

/**
 * preview renders the tab with the state from rememberPreviewAppState.
 */
@Preview
@Composable
private fun DebugSettingsTabPreview() = PsPreview { DebugSettingsTab(rememberPreviewAppState()) }
