package org.quaveto.evritro.ui

import androidx.compose.runtime.Composable
import org.quaveto.evritro.core.CallOffer
import org.quaveto.evritro.vm.AppState

// Holder for the in-call screen composable.
object CallHost {
    // (store, peer, micOn, desiredUp, speakerOn, onToggleSpeaker)
    var screen: (@Composable (
        store: AppState,
        peer: String,
        micOn: Boolean,
        desiredUp: CallOffer?,
        speakerOn: Boolean,
        onToggleSpeaker: () -> Unit
    ) -> Unit)? = null
}
