/*
 * wraps the device list in a material3 modal bottom sheet on the theme surface colour, hands
 * dismiss requests to the caller, and gets a preview inside PsPreview backed by a preview app
 * state.
 */
package org.quaveto.evritro.ui.components

import androidx.compose.material3.ModalBottomSheet
import androidx.compose.runtime.Composable
import org.jetbrains.compose.ui.tooling.preview.Preview
import org.quaveto.evritro.ui.preview.PsPreview
import org.quaveto.evritro.ui.preview.rememberPreviewAppState
import org.quaveto.evritro.ui.theme.PsColors
import org.quaveto.evritro.vm.AppState

// modal bottom sheet hosting MyDevicesContent.
@Composable
fun MyDevicesSheet(
    state: AppState,
    onDismiss: () -> Unit,
) {
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        containerColor = PsColors.surface,
    ) {
        MyDevicesContent(state)
    }
}

@Preview
@Composable
private fun MyDevicesSheetPreview() {
    PsPreview {
        // the no-op onDismiss leaves the preview sheet shown.
        MyDevicesSheet(
            rememberPreviewAppState(),
            onDismiss = {},
        )
    }
}
