/*
 * Shows a full-screen picker listing the mesh profiles plus the local user's own profile, minus
 * any node id in `already` and any profile that is not displayable, then narrows them by a
 * case-insensitive name search and sorts them by lowercased display name. The query is remembered
 * local state, so each keystroke recomposes and rebuilds the list. Tapping a row launches a
 * coroutine that picks a worker card and passes a built StaffMember to onPicked. The dialog never
 * closes itself after a pick, so closing it is left to the caller.
 */
package org.quaveto.evritro.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import kotlinx.coroutines.launch
import org.jetbrains.compose.resources.stringResource
import org.quaveto.evritro.core.StaffMember
import org.quaveto.evritro.core.avatarBytes
import org.quaveto.evritro.core.isDisplayable
import org.quaveto.evritro.ui.theme.PsColors
import org.quaveto.evritro.vm.AppState
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.search_hint
import evritro.shared.generated.resources.staff_add

/**
 * Corner radius, in dp, used to clip the dialog's frame.
 */
private const val WINDOW_CORNER_DP = 16

/** Pick staff from the known mesh profiles (and our own) that aren't already chosen. */
@Composable
fun StaffPickerDialog(
    state: AppState,
    already: List<String>, // node ids already chosen
    onDismiss: () -> Unit,
    onPicked: (StaffMember) -> Unit,
) {
    // Collected as state so the list is rebuilt whenever the known profiles change.
    val profiles by state.profiles.collectAsState()
    var query by remember { mutableStateOf("") }
    // Scope is tied to this composition, so a pick still running is cancelled if the dialog leaves
    // composition.
    val scope = rememberCoroutineScope()
    val myId = state.myNodeId
    val myProfile by state.myProfile.collectAsState()
    // The own profile is added last, so it replaces any entry in profiles under the same key.
    // Filtering on keys means an already-chosen self is also excluded. Example: profiles {a, b},
    // already [b], myId c leaves a and c before the displayable and query checks. A query of only
    // spaces counts as blank and shows everyone; otherwise the trimmed text is matched.
    val people = (profiles + (myId to myProfile))
        .filterKeys { it !in already }
        .filterValues { it.isDisplayable }
        .toList()
        .filter { query.isBlank() || it.second.displayName.contains(query.trim(), ignoreCase = true) }
        .sortedBy { it.second.displayName.lowercase() }

    // Turning off the platform default width lets fillMaxSize below use the whole window.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        Column(Modifier.fillMaxSize().clip(RoundedCornerShape(WINDOW_CORNER_DP.dp)).background(PsColors.Frame)) {
            Row(Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                Box(Modifier.size(40.dp).clip(CircleShape).clickable { onDismiss() }, contentAlignment = Alignment.Center) {
                    Icon(Icons.Rounded.Close, null, tint = Color.White)
                }
                Spacer(Modifier.width(8.dp))
                Text(stringResource(Res.string.staff_add), color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold)
            }
            // weight(1f) gives the list all height left under the header row.
            Box(Modifier.weight(1f).fillMaxWidth().framedPanel()) {
                Column(Modifier.fillMaxSize()) {
                    FilterBar(query, stringResource(Res.string.search_hint), onChange = { query = it })
                    LazyColumn(Modifier.fillMaxSize()) {
                        // Node ids come from map keys, so they are unique and work as stable item
                        // keys while the filter changes.
                        items(people, key = { it.first }) { (nodeId, profile) ->
                            UserRow(
                                name = profile.displayName,
                                photo = profile.avatarBytes,
                                onClick = {
                                    scope.launch {
                                        // Our own card, or the one this person sent us, if filled in.
                                        val shared = (if (nodeId == state.myNodeId) state.workerCard.value
                                        else state.receivedWorkerCard(nodeId))
                                            ?.takeIf { it.isFilled }
                                        // Name falls back to the profile's display name when there
                                        // is no filled card or its full name is blank. Photo takes
                                        // the card's first photo, then the profile's first photo,
                                        // else null.
                                        onPicked(
                                            StaffMember(
                                                nodeId,
                                                shared?.fullName()?.takeIf { it.isNotBlank() } ?: profile.displayName,
                                                shared?.photos?.firstOrNull() ?: profile.photos.firstOrNull(),
                                                shared,
                                            )
                                        )
                                    }
                                },
                            )
                            // The divider starts 82 dp in rather than spanning the full row width.
                            HorizontalDivider(Modifier.padding(start = 82.dp), color = PsColors.SurfaceDark)
                        }
                    }
                }
            }
        }
    }
}
