package org.quaveto.evritro.ui.preview

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import org.quaveto.evritro.vm.AppState

/** Fake `AppState` s `PreviewEngine`, `PreviewStore`, `PreviewLocation` a `PreviewDiscovery` pro preview. */
@Composable
fun rememberPreviewAppState(): AppState =
    remember {
        // remember keeps one AppState across recompositions. SupervisorJob stops one failed child
        // coroutine from cancelling its siblings.
        AppState(
            scope = CoroutineScope(SupervisorJob() + Dispatchers.Default),
            eng = PreviewEngine(),
            store = PreviewStore(),
            locationProvider = PreviewLocation,
            discoveryFactory = { PreviewDiscovery() },
        )
    }

/** The preview AppState under the name the previews of the screens call it by. */
@Composable
fun previewAppState(): AppState = rememberPreviewAppState()

/** The preview AppState under the name the previews of the service screens call it by. */
@Composable
fun previewState(): AppState = rememberPreviewAppState()
