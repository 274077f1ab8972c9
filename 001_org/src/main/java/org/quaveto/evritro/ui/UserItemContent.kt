/*
 * Draws one row of a lazy list of nearby users, followed by a divider. The name and photo come
 * from the profiles map keyed by the announced node id, and fall back to the announced display
 * name with no photo. What a tap or the trailing action does depends on four things: whether the
 * row is the local user, whether the user is in a multichat, whether the Calls feature is
 * unlocked, and whether an invite was already sent. The two passed-in mutable states are written
 * here, one to record invited ids and one to ask for the subscription prompt.
 */
package org.quaveto.evritro.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.VideoCall
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.jetbrains.compose.resources.stringResource
import org.quaveto.evritro.core.ChatGroup
import org.quaveto.evritro.core.PaidFeature
import org.quaveto.evritro.core.Profile
import org.quaveto.evritro.core.getAvatarBytes
import org.quaveto.evritro.p2p.NearbyUser
import org.quaveto.evritro.ui.components.UserRow
import org.quaveto.evritro.ui.theme.PsColors
import org.quaveto.evritro.vm.AppState
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.follow_request_sent

class UserItemContent(
    private val items: List<NearbyUser>,
    private val state: AppState,
    private val group: ChatGroup?,
    private val onOpen: (String) -> Unit,
    private val profilesState: State<Map<String, Profile>>,
    private val showSubsState: MutableState<Boolean>,
    private val interestMsg: String,
    private val invitedState: MutableState<Set<String>>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Throws if index is outside items, so callers must pass indices below items.size.
        val u = items[index]
        // Reading the State value during composition makes this row recompose when the profile map
        // changes.
        val profiles = profilesState.value
        // Null when no profile is known for this node id, which gives the announced name and a
        // null photo.
        val p = profiles[u.announce.nodeId]
        UserRow(
            name = p?.displayName ?: u.announce.displayName,
            photo = p?.getAvatarBytes(),
            onClick = remember(state, u.announce.nodeId, group, onOpen) {
                { if (state.isMe(u.announce.nodeId)) { if (state.featureUnlocked(PaidFeature.Calls)) state.startMultichat(group?.label) else showSubsState.value = true } else onOpen(u.announce.nodeId) }
            },
            trailing = {
                if (u.announce.inMultichat == true) {
                    // This branch is checked first, so a user announced as in a multichat gets
                    // this button even on the own row. The == true test treats a null flag as
                    // false.
                    TextButton(
                        onClick = remember(state, u.announce.nodeId, group) {
                            { state.startCall(u.announce.nodeId, audioOnly = true, groupName = group?.label) }
                        },
                    ) {
                        Icon(Icons.Default.Call, contentDescription = null, modifier = Modifier.size(16.dp))
                        Spacer(Modifier.width(4.dp))
                        Text("Call all", style = MaterialTheme.typography.labelSmall)
                    }
                } else if (state.isMe(u.announce.nodeId)) {
                    // The own row shows no action.
                } else if (u.announce.nodeId in invitedState.value) {
                    // Appears once the id is in invitedState, which the invite button below fills,
                    // so a sent invite replaces that button.
                    Text(
                        stringResource(Res.string.follow_request_sent),
                        fontSize = 12.sp,
                        color = PsColors.textSecondary,
                    )
                } else {
                    // Reached only for other users who are not in a multichat and not yet invited.
                    TextButton(
                        onClick = remember(state, u.announce.nodeId, group, interestMsg) {
                            {
                                // Without Calls unlocked nothing is sent, and only the prompt flag
                                // is raised.
                                if (!state.featureUnlocked(PaidFeature.Calls)) showSubsState.value = true
                                else {
                                    // Adding the id before sending means the next recomposition
                                    // shows the sent label. The plus operator builds a new Set, so
                                    // the state sees a changed value.
                                    invitedState.value = invitedState.value + u.announce.nodeId
                                    // Opens a multichat under the group label, then sends the
                                    // invite carrying interestMsg.
                                    state.startMultichat(group?.label)
                                    state.sendVideoInvite(u.announce.nodeId, interestMsg)
                                }
                            }
                        },
                    ) {
                        Icon(Icons.Default.VideoCall, contentDescription = null, modifier = Modifier.size(16.dp))
                        Spacer(Modifier.width(4.dp))
                        Text("Invite to call", style = MaterialTheme.typography.labelSmall)
                    }
                }
            },
        )
        // Drawn after every row and inset 82 dp from the start edge.
        HorizontalDivider(
            modifier = Modifier.padding(start = 82.dp),
            color = PsColors.surfaceDark,
        )
    }
}
