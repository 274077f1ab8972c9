/*
 * Renders the groups tab as a header of action icons, a scrolling list of the rooms held in
 * AppState, a centred message when that list is empty, and a round add button that opens the group
 * editor. The local creating flag links the add button to GroupEditorDialog: the button sets it
 * and the dialog's onClose clears it. The dialog is emitted after the main Column, so it is drawn
 * over the screen rather than inside the layout. The kicked parameter is passed on to
 * onHandleToast once each time it changes to true.
 */
package org.quaveto.evritro.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import org.quaveto.evritro.ui.components.EmptyListIcon
import org.quaveto.evritro.vm.AppState
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.FlashOff
import androidx.compose.material.icons.rounded.Group
import androidx.compose.material.icons.rounded.People
import androidx.compose.material.icons.rounded.QrCode
import androidx.compose.material.icons.rounded.Wifi
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch
import org.quaveto.evritro.core.Photo
import org.quaveto.evritro.ui.components.Avatar
import org.quaveto.evritro.ui.components.hideKeyboardOnTap
import org.quaveto.evritro.ui.theme.PsColors
import org.jetbrains.compose.resources.stringResource
import org.quaveto.evritro.core.Group
import org.quaveto.evritro.core.avatarBytes
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.group_invite_sent
import evritro.shared.generated.resources.group_members
import evritro.shared.generated.resources.unknown_user
import org.quaveto.evritro.core.isDisplayable
import org.quaveto.evritro.ui.components.FilterBar
import org.quaveto.evritro.ui.components.RowMenuDialog
import org.quaveto.evritro.ui.components.rememberNowTick
import org.quaveto.evritro.ui.components.rememberSpamListed
import evritro.shared.generated.resources.menu_open_profile
import evritro.shared.generated.resources.menu_unblock
import evritro.shared.generated.resources.menu_unfavorite
import evritro.shared.generated.resources.search_blocked_hint
import evritro.shared.generated.resources.search_favorites_hint
import org.quaveto.evritro.core.Profile
import org.quaveto.evritro.core.nowMillis
import org.quaveto.evritro.p2p.NearbyUser

/**
 * List of groups (rooms) the user is in, plus an editor for creating a new one.
 */
@Composable
fun GroupsScreen(
    state: AppState,
    onOpen: (Room) -> Unit,
    kicked: Boolean,
    onHandleToast: () -> Unit,
) {
    // Survives recomposition through remember; while true the editor dialog is shown at the end of
    // this function.
    var creating by remember { mutableStateOf(false) }
    var needs by remember { mutableStateOf(false) }

    // Keyed on kicked, so the effect runs again only when the value changes, not on every
    // recomposition; onHandleToast fires when kicked becomes true, and again only after it goes
    // false and back to true.
    LaunchedEffect(kicked) {
        if (kicked) {
            onHandleToast()
        }
    }

    // The header row sits above the list Box, which takes all remaining height through weight(1f).
    Column(Modifier.hideKeyboardOnTap().fillMaxSize()) {
        Row(Modifier.fillMaxWidth().background(chipBg)
            .padding(horizontal = 10.dp, vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
            sippprTitle(state)
            Spacer(Modifier.weight(1f))
            // Shown greyed out with an empty handler, so tapping it does nothing.
            HeaderIcon(Icons.Rounded.FlashOff, {}, disabled = true)

            // While state.isWelcomeCool is true the tap calls eventWelcomeCoolDown instead of
            // onAddClicked.
            HeaderIcon(Icons.Rounded.Wifi, { if (state.isWelcomeCool) state.eventWelcomeCoolDown() else state.onAddClicked() })
            // Only sets the flag on AppState; nothing is opened directly from here.
            HeaderIcon(Icons.Rounded.QrCode, { state.showScanSheet = true })
            PhantomAction(state)
        }
        // A Box so the empty-state text and the add button can be layered over the LazyColumn.
        Box(Modifier.weight(1f).fillMaxWidth()) {
            LazyColumn(Modifier.fillMaxSize().padding(horizontal = 12.dp)) {
                // The heading is the first lazy item, so it scrolls away together with the room
                // rows.
                item {
                    Row(
                        Modifier.fillMaxWidth().padding(vertical = 14.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Icon(Icons.Rounded.People, null, tint = txt2, modifier = Modifier.size(17.dp))
                        Spacer(Modifier.width(8.dp))
                        Text("GROUPS", color = txt2, fontSize = 12.5.sp, fontWeight = FontWeight.Bold, letterSpacing = 1.5.sp)
                    }
                }
                // Rows are keyed by room id so each row's state follows its room when the list
                // reorders; LazyColumn throws if two rooms share an id.
                items(state.rooms, key = { it.id }) { r ->
                    Row(
                        Modifier.fillMaxWidth().clickable(onClick = { onOpen(r) }).padding(vertical = 12.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Tapping the avatar opens the room, the same as tapping anywhere else on
                        // the row.
                        Avatar(r.photo, 56, false, 0, r.lastSeenKey, { onOpen(r) })
                        Spacer(Modifier.width(11.dp))
                        Column(Modifier.weight(1f)) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Text(
                                    r.name,
                                    color = txt1,
                                    fontSize = 17.sp,
                                    fontWeight = FontWeight.SemiBold,
                                    maxLines = 1,
                                    overflow = TextOverflow.Ellipsis,
                                )
                                Spacer(Modifier.width(5.dp))
                                Icon(Icons.Rounded.Group, null, tint = amber, modifier = Modifier.size(14.dp))
                                Spacer(Modifier.width(3.dp))
                                // Member count shown as a bare number next to the group icon.
                                Text("${r.memberCount}", color = violet, fontSize = 12.5.sp, fontWeight = FontWeight.Bold)
                            }
                            // Preview text: a kicked room always shows the kicked message, even
                            // when it has a lastText; otherwise lastText is used with every
                            // Regexs.SPLIT_1 match replaced by a single space, and a null lastText
                            // falls back to groupNoFriendsYet.
                            val last = if (r.kicked) {
                                groupWasKicked()
                            } else {
                                r.lastText?.replace(Regexs.SPLIT_1, " ")
                                    ?: groupNoFriendsYet()
                            }
                            // Limited to two lines, with the overflow ellipsized.
                            Text(last, color = txt2, fontSize = 14.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
                        }
                    }
                }
            }
            // Drawn over the list when there are no rooms; the GROUPS heading item still renders
            // above it because it is not part of state.rooms.
            if (state.rooms.isEmpty()) {
                Column(Modifier.align(Alignment.Center).padding(30.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(
                        groupNoGroupsTitle(),
                        color = txt2,
                        fontSize = 14.sp,
                        textAlign = TextAlign.Center,
                        lineHeight = 20.sp,
                    )
                }
            }
            // Declared after the list, so the button is painted on top of the rows at the
            // bottom-right corner; clip(CircleShape) comes before clickable, so the touch ripple
            // stays inside the circle.
            Box(
                Modifier.align(Alignment.BottomEnd).padding(20.dp).size(58.dp)
                    .clip(CircleShape).background(amber).clickable { creating = true },
                contentAlignment = Alignment.Center,
            ) { Icon(Icons.Rounded.Add, null, tint = Color.Black, modifier = Modifier.size(28.dp)) }
        }
    }

    // Emitted outside the Column so the dialog overlays the whole screen; onClose resets creating,
    // which removes it on the next recomposition.
    if (creating) {
        GroupEditorDialog(
            state = state,
            onClose = { creating = false }
        )
    }
}
