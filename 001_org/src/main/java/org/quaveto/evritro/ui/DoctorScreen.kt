/*
 * Shows the doctor list by delegating to BusinessListScreen with the Doctor kind, a "doctor"
 * filter name and the doctor search hint, and passes the state and open callback through
 * unchanged.
 */
package org.quaveto.evritro.ui

import androidx.compose.runtime.Composable
import org.jetbrains.compose.ui.tooling.preview.Preview
import org.quaveto.evritro.ui.preview.PsPreview
import org.quaveto.evritro.vm.AppState
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.search_doctor_hint

@Composable
fun DoctorScreen(state: AppState, onOpen: (String) -> Unit) =
    BusinessListScreen(
        state = state,
        onOpen = onOpen,
        kind = BusinessListKind.Doctor,
        filterName = "doctor",
        searchHint = Res.string.search_doctor_hint,
    )

/**
 * Previews with a default AppState and a no-op open callback.
 */
@Preview @Composable private fun DoctorScreenPreview() = PsPreview { DoctorScreen(AppState(), {}) }
