/*
 * Shows a modal bottom sheet listing blocked peer ids, each with avatar, name and an unban button.
 * Blocked ids, profiles and the super promo flag are collected from AppState, so any change to
 * them recomposes the sheet and refilters the list. Unbanning goes back to AppState and dismissal
 * goes to the caller.
 */
package org.quaveto.evritro.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.jetbrains.compose.resources.stringResource
import org.jetbrains.compose.ui.tooling.preview.Preview
import org.quaveto.evritro.core.avatarBytes
import org.quaveto.evritro.core.isDisplayable
import org.quaveto.evritro.ui.components.Avatar
import org.quaveto.evritro.ui.preview.PsPreview
import org.quaveto.evritro.ui.preview.previewState
import org.quaveto.evritro.ui.theme.PsColors
import org.quaveto.evritro.vm.AppState
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.blocked
import evritro.shared.generated.resources.unban
import evritro.shared.generated.resources.unknown_user

/** Blocked-peers list + unban. */
@Composable
fun BlockedSheet(state: AppState, onDismiss: () -> Unit) {
    val blocked by state.blocked.collectAsState()
    val profiles by state.profiles.collectAsState()
    val superPromo by state.superPromo.collectAsState()
    // non-displayable profiles are hidden unless super promo is on
    val shown = remember(blocked, profiles, superPromo) {
        // The filter reruns only when one of the three remember keys changes; with superPromo
        // true, every blocked id is kept whatever its profile.
        blocked.filter { superPromo || profiles[it].isDisplayable }
    }
    ModalBottomSheet(onDismissRequest = onDismiss, containerColor = PsColors.surface) {
        // Read once here so every row can use it as the last name fallback.
        val unknownUser = stringResource(Res.string.unknown_user)
        Column(Modifier.fillMaxWidth().padding(bottom = 24.dp)) {
            Text(
                stringResource(Res.string.blocked),
                color = Color.White,
                fontSize = 22.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .padding(bottom = 12.dp),
            )
            HorizontalDivider(color = PsColors.tileBg)
            // drag scrolling as on a touch screen
            val listState = rememberLazyListState()
            // Capped at 420 dp so a long list scrolls inside the sheet rather than growing it; one
            // listState drives both the drag modifier and the list.
            LazyColumn(
                modifier = Modifier
                    .heightIn(max = 420.dp)
                    .touchDragScroll(listState),
                state = listState,
            ) {
                // Ids are the item keys, so they must be unique, since Compose rejects duplicate
                // keys in a lazy list.
                items(shown, key = { it }) { id ->
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 16.dp, vertical = 10.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // With no profile the avatar gets null bytes, and the empty lambda means
                        // tapping it does nothing.
                        Avatar(profiles[id]?.avatarBytes, 44.dp, false) {}
                        Spacer(Modifier.width(12.dp))
                        // The name falls back from the profile's display name to state.peerName,
                        // then to the localized unknown-user text; weight(1f) lets it ellipsize
                        // while the unban button keeps its width.
                        Text(
                            profiles[id]?.displayName ?: state.peerName(id) ?: unknownUser,
                            color = Color.White,
                            fontWeight = FontWeight.Bold,
                            modifier = Modifier.weight(1f),
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                        // The row leaves the list only once the collected blocked value no longer
                        // holds this id.
                        TextButton(onClick = { state.unban(id) }) { Text(stringResource(Res.string.unban)) }
                    }
                }
            }
        }
    }
}

/**
 * Renders the sheet with previewState inside PsPreview for the IDE preview.
 */
@Preview
@Composable
private fun BlockedSheetPreview() =
    PsPreview { BlockedSheet(previewState(), onDismiss = {}) }
