/*
 * builds the root composable: an AppState is remembered per generation, booted, told of each
 * resume and drawn by PSiprApp; a new generation value drops the keyed block, so all of it starts
 * over with a fresh state.
 */
package org.quaveto.evritro

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import org.jetbrains.compose.ui.tooling.preview.Preview
import org.quaveto.evritro.core.AppForeground
import org.quaveto.evritro.core.AppGeneration
import org.quaveto.evritro.p2p.DiscoveryTransport
import org.quaveto.evritro.p2p.P2PEngine
import org.quaveto.evritro.p2p.createDiscovery
import org.quaveto.evritro.ui.PSiprApp
import org.quaveto.evritro.vm.AppState

@Composable
@Preview
fun App(
    discoveryFactory: ((P2PEngine) -> DiscoveryTransport)? = null,
    onIncomingCall: ((String) -> Unit)? = null,
    windowBorder: Boolean = false,
) {
    val generation by AppGeneration.generation.collectAsState()

    key(generation) {
        // falls back to LAN discovery when no factory is supplied
        val state = remember { AppState(discoveryFactory = discoveryFactory ?: { createDiscovery(it) }) }

        onIncomingCall?.let { launch ->
            LaunchedEffect(state) {
                // only calls this side did not start reach the callback, which gets the peer; a
                // null call is skipped.
                state.activeCall.collect { call -> if (call != null && !call.isCaller) launch(call.peer) }
            }
        }

        LaunchedEffect(state) { state.boot() }
        // each resume event goes to the current state until the key changes.
        LaunchedEffect(state) { AppForeground.resumed.collect { state.onAppResumed() } }

        PSiprApp(state, windowBorder)
    }
}
