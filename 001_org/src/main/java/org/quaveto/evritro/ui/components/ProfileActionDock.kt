/*
 * Renders the bottom dock of a profile screen: an animated column of peer actions (interest heart,
 * call, map, ride) above a message composer that is always shown. Match and sent-interest status
 * come from AppState's interestsOut and matches flows, collected as state. Those two flags decide
 * which actions appear and whether the heart is filled. Paid actions check
 * featureUnlocked(PaidFeature.BonusPack) and otherwise call onShowSubs. Ride orders go through
 * handleBolt, which turns the BoltResult of orderBolt into a toast or into the pickup dialog flag.
 * Composer state and the pickup flag are keyed to node, so they start fresh when another profile
 * is shown.
 */
package org.quaveto.evritro.ui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateColor
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.Chat
import androidx.compose.material.icons.automirrored.rounded.Send
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.Call
import androidx.compose.material.icons.rounded.LocalTaxi
import androidx.compose.material.icons.rounded.Map
import androidx.compose.material.icons.rounded.Translate
import androidx.compose.material.icons.rounded.Videocam
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.jetbrains.compose.resources.stringResource
import kotlinx.coroutines.launch
import org.quaveto.evritro.core.Profile
import org.quaveto.evritro.core.LocationPermission
import org.quaveto.evritro.core.PaidFeature
import org.quaveto.evritro.core.callsSupported
import org.quaveto.evritro.core.translateSupported
import org.quaveto.evritro.core.translateText
import org.quaveto.evritro.location.GeoPoint
import org.quaveto.evritro.ui.AppToast
import org.quaveto.evritro.ui.amber
import org.quaveto.evritro.ui.chipBg
import org.quaveto.evritro.ui.icons.HeartGlyph
import org.quaveto.evritro.ui.theme.PsColors
import org.quaveto.evritro.vm.AppState
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.addr_request_sent
import evritro.shared.generated.resources.bolt_ask
import evritro.shared.generated.resources.bolt_old_peer
import evritro.shared.generated.resources.bolt_tooltip
import evritro.shared.generated.resources.location_permission_required
import evritro.shared.generated.resources.say_something

/**
 * Duration in milliseconds of both the slide and the fade of the action column, used for enter and
 * exit alike so both directions take the same time.
 */
private const val ACTIONS_ANIM_MS = 650
/**
 * One leg of the camera pulse: with RepeatMode.Reverse the tint goes from amber to gray in 1200 ms
 * and back in another 1200 ms, so a full cycle takes 2400 ms.
 */
private const val PULSE_ANIM_MS = 1200

/**
 * The slide-in action column + the always-on DM composer below it.
 */
@Suppress("LongMethod", "LongParameterList")
@Composable
fun BoxScope.ProfileActionDock(
    state: AppState,
    node: String,
    profile: Profile?,
    actionsVisible: Boolean,
    peerInMultichat: Boolean,
    locHidden: Boolean,
    showBoltTip: Boolean,
    onBoltTipChange: (Boolean) -> Unit,
    onShowSubs: () -> Unit,
    onChat: (String) -> Unit,
    /** Orders the business cab variant instead of the taxi ride. */
    toBusiness: Boolean = false,
) {
    // Collecting both flows makes the dock recompose whenever either set changes, which refills
    // the heart and shows or hides the match-only actions.
    val interestsOut by state.interestsOut.collectAsState()
    val matches by state.matches.collectAsState()
    // liked means node is in matches, while sent only means an interest went out. The click
    // lambdas below capture these values from the last composition.
    val liked = node in matches
    val sent = node in interestsOut

    // Action column first, the composer row below it. Both enter and exit
    // slide horizontally with a fade.
    Column(
        modifier = Modifier
            .align(Alignment.BottomCenter)
            .fillMaxWidth()
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Action column: interest heart, call, location map and taxi.
        AnimatedVisibility(
            visible = actionsVisible,
            enter = slideInHorizontally(
                animationSpec = tween(ACTIONS_ANIM_MS),
                initialOffsetX = { it },
            ) + fadeIn(animationSpec = tween(ACTIONS_ANIM_MS)),
            exit = slideOutHorizontally(
                animationSpec = tween(ACTIONS_ANIM_MS),
                targetOffsetX = { it },
            ) + fadeOut(animationSpec = tween(ACTIONS_ANIM_MS)),
        ) {
            // Each button uses align(Alignment.End) inside this full-width column, so the buttons
            // sit at the right edge even though the outer column aligns to Start.
            Column(modifier = Modifier.fillMaxWidth()) {
                // No interest heart on your own profile.
                if (!state.isMe(node)) {
                    // "send interest": a single heart, filled once sent or
                    // matched; tapping it again removes the interest.
                    Box(
                        modifier = Modifier
                            .align(Alignment.End)
                            .size(48.dp)
                            .clip(CircleShape)
                            .background(chipBg)
                            .clickable {
                                // Toggle rule: with neither flag set the tap sends interest.
                                // Otherwise, for example liked=true with sent=false, or sent=true
                                // alone, the tap deletes the interest, including for a match.
                                if (!liked && !sent) {
                                    // Not interested yet: send INTEREST.
                                    state.sendInterest(node)
                                } else {
                                    // Interested OR matched: remove it.
                                    state.deleteInterest(node)
                                }
                            },
                        contentAlignment = Alignment.Center,
                    ) {
                        // The heart is hollow (alpha 0) only when neither flag is set and fully
                        // filled (alpha 1) otherwise, so a sent interest and a match look the
                        // same.
                        HeartGlyph(
                            fillAlpha = if (!liked && !sent) 0f else 1f,
                            size = 26.dp)
                    }
                }
                // Call: only for matches and only where calls are supported.
                // A peer already in a multichat gets a pulsing camera icon.
                if (liked && callsSupported()) {
                    // The spacer is emitted together with the button, so no empty gap remains when
                    // the call action is hidden.
                    Spacer(Modifier.height(12.dp))
                    Box(
                        modifier = Modifier
                            .align(Alignment.End)
                            .size(48.dp)
                            .clip(CircleShape)
                            .background(chipBg)
                            .clickable {
                                // The multichat flag is handed to startCall unchanged; the icon
                                // below shows the same flag as a pulsing camera.
                                state.startCall(node, peerInMultichat)
                            },
                        contentAlignment = Alignment.Center,
                    ) {
                        if (peerInMultichat) {
                            // The infinite transition is created only inside this branch, so the
                            // pulse runs only while peerInMultichat is true and stops once the
                            // branch leaves composition.
                            val camTint by rememberInfiniteTransition().animateColor(
                                initialValue = amber,
                                targetValue = Color.Gray,
                                animationSpec = infiniteRepeatable(
                                    animation = tween(PULSE_ANIM_MS),
                                    repeatMode = RepeatMode.Reverse,
                                ),
                            )
                            Icon(
                                Icons.Rounded.Videocam,
                                null,
                                Modifier.size(26.dp),
                                tint = camTint
                            )
                        } else {
                            Icon(
                                Icons.Rounded.Call,
                                null,
                                Modifier.size(26.dp),
                                tint = Color.White
                            )
                        }
                    }
                }
                // Location map: only for matches whose location is known
                // and not hidden. Without the BonusPack perk the tap opens
                // the subscriptions instead.
                val locationGranted by LocationPermission.granted.collectAsState()
                // All three conditions must hold: a match, a non-null geohash for the peer, and
                // locHidden false. The permission state is collected above, outside this
                // condition, so the subscription exists even while the button is hidden.
                if (liked && state.peerGeohash(node) != null && !locHidden) {
                    Spacer(Modifier.height(12.dp))
                    Box(
                        modifier = Modifier
                            .align(Alignment.End)
                            .size(48.dp)
                            .clip(CircleShape)
                            .background(chipBg)
                            .clickable {
                                // Order of checks: the perk is tested first, then the permission.
                                // Without the perk the tap opens subscriptions whatever the
                                // permission. With the perk but no permission it only shows the
                                // toast.
                                if (!state.featureUnlocked(PaidFeature.BonusPack)) onShowSubs()
                                else if (locationGranted) state.openPeerMap(node)
                                else {
                                    AppToast.show(Res.string.location_permission_required)
                                }
                            },
                        contentAlignment = Alignment.Center,
                    ) {
                        // The gray tint for a missing permission matches the toast branch of the
                        // click handler.
                        Icon(
                            Icons.Rounded.Map, null, Modifier.size(26.dp),
                            tint = if (locationGranted) Color.White else PsColors.textSecondary,
                        )
                    }
                }
                // Ride button, only for matches, with an optional tooltip
                // that confirms the order.
                if (liked) {
                    Spacer(Modifier.height(12.dp))
                    // Set when the order needs a pickup point picked here.
                    val askPickup = remember(node) { mutableStateOf(false) }
                    // On a pick, the flag is cleared before the retry with point p. If orderBolt
                    // answers NEEDS_PICKUP again, handleBolt sets the flag back to true and the
                    // dialog reappears.
                    if (askPickup.value) BoltPickupDialog(
                        state, onDismiss = { askPickup.value = false },
                        onPicked = { p ->
                            askPickup.value = false
                            handleBolt(state, node, toBusiness, askPickup, p)
                        },
                    )
                    // The caller owns the tooltip's visibility through showBoltTip and
                    // onBoltTipChange. The taxi button toggles it, and the confirm button inside
                    // it closes it.
                    if (showBoltTip) Row(
                        modifier = Modifier
                            .align(Alignment.End)
                            .padding(bottom = 6.dp)
                            .clip(RoundedCornerShape(12.dp))
                            .background(amber)
                            .padding(horizontal = 12.dp, vertical = 8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(
                            stringResource(Res.string.bolt_tooltip),
                            color = Color.Black,
                            fontSize = 12.sp,
                            modifier = Modifier.widthIn(max = 200.dp),
                        )
                        Spacer(Modifier.width(10.dp))
                        Box(
                            modifier = Modifier
                                .clip(RoundedCornerShape(8.dp))
                                .background(Color.Black)
                                .clickable {
                                    // The tooltip is closed before the order is placed, so it
                                    // disappears whatever result orderBolt returns.
                                    onBoltTipChange(false)
                                    handleBolt(state, node, toBusiness, askPickup)
                                }
                                .padding(horizontal = 12.dp, vertical = 6.dp),
                        ) {
                            Text(
                                stringResource(Res.string.bolt_ask),
                                color = amber,
                                fontSize = 12.sp,
                                fontWeight = FontWeight.Bold,
                            )
                        }
                    }
                    // Taxi tap flow: without the perk it opens subscriptions. For business it
                    // orders at once with no tooltip. Otherwise it only toggles the tooltip, whose
                    // button then places the order.
                    Box(
                        modifier = Modifier
                            .align(Alignment.End)
                            .size(48.dp)
                            .clip(CircleShape)
                            .background(chipBg)
                            .clickable {
                                // The ride needs the BonusPack perk.
                                if (!state.featureUnlocked(PaidFeature.BonusPack)) {
                                    onShowSubs()
                                } else if (toBusiness) {
                                    // Business publication: the cab IS the order.
                                    handleBolt(state, node, toBusiness, askPickup)
                                } else {
                                    onBoltTipChange(!showBoltTip)
                                }
                            },
                        contentAlignment = Alignment.Center,
                    ) {
                        Icon(
                            Icons.Rounded.LocalTaxi,
                            null,
                            Modifier.size(26.dp),
                            tint = Color.White
                        )
                    }
                }
            }
        }

        // This gap stays even while the action column is hidden, keeping the composer off the
        // action area.
        Spacer(Modifier.height(12.dp))

        // Always-on chat composer: + on the left opens the media sheet;
        // with text or an attachment the chat icon turns into send.
        val draft = remember(node) { mutableStateOf("") }
        // Held per node like the draft, so an attachment picked on one profile is not carried over
        // to the next.
        var attached by remember(node) { mutableStateOf<DraftAttachment?>(null) }
        val showMedia = remember(node) { mutableStateOf(false) }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Row(
                modifier = Modifier
                    .weight(1f)
                    .height(48.dp)
                    .clip(RoundedCornerShape(24.dp))
                    .background(chipBg)
                    .padding(horizontal = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Amber tint signals a pending attachment. A tap only raises the showMedia flag,
                // which makes MediaSheet appear below.
                Icon(
                    Icons.Rounded.Add, null,
                    Modifier
                        .size(22.dp)
                        .clickable { showMedia.value = true },
                    tint = if (attached != null) amber else Color.White,
                )
                // Translate the draft into the peer's language, only where
                // translation is supported.
                if (translateSupported()) {
                    // A blank language such as "" or "  " becomes null, so translateText and the
                    // content description get null rather than a blank code.
                    val peerLang = profile?.lang?.ifBlank { null }
                    Spacer(Modifier.width(8.dp))
                    // Clickable only while the draft has non-blank text, the same test that
                    // switches the tint between amber and muted.
                    Icon(
                        Icons.Rounded.Translate, peerLang?.uppercase(),
                        Modifier
                            .size(22.dp)
                            .clickable(enabled = draft.value.isNotBlank()) {
                                translateText(draft.value, peerLang)
                            },
                        tint = if (draft.value.isNotBlank()) {
                            amber
                        } else {
                            PsColors.textMuted
                        },
                    )
                }
                Spacer(Modifier.width(8.dp))
                Box(modifier = Modifier.weight(1f)) {
                    // The hint appears only when the draft is exactly empty. A draft of "  " hides
                    // it yet still counts as blank, so the button keeps the Chat icon.
                    if (draft.value.isEmpty()) Text(
                        stringResource(Res.string.say_something),
                        color = Color.Gray
                    )
                    BasicTextField(
                        value = draft.value,
                        onValueChange = { draft.value = it },
                        modifier = Modifier.fillMaxWidth(),
                        textStyle = TextStyle(color = Color.White),
                        singleLine = true,
                        cursorBrush = SolidColor(Color.White),
                    )
                }
                // Any attachment (photo, video, album) shows as a compact
                // removable chip at the END of the row.
                attached?.let { AttachmentChip(it) { attached = null } }
            }
            Spacer(Modifier.width(12.dp))
            // True only when there is no real text and no attachment. For example, a draft of
            // "hi", or a blank draft with a photo attached, switches the icon to Send.
            val showChat = draft.value.isBlank() && attached == null
            // The returned value supplies both the icon and the click handler used by the round
            // button below.
            val send = rememberSendOrHide(
                if (showChat) Icons.AutoMirrored.Rounded.Chat else Icons.AutoMirrored.Rounded.Send,
            ) {
                val att = attached
                // The lambda repeats the showChat test: with nothing to send, the button just
                // opens the chat through onChat.
                if (draft.value.isBlank() && att == null) {
                    // Nothing to send = just open the chat.
                    onChat(node)
                } else {
                    // Only the match flag is checked, so a peer with an interest already sent
                    // (sent=true, liked=false) still gets sendInterest again before the message.
                    if (!liked) {
                        state.sendInterest(node)
                    }
                    // Blank text is passed as null. For example, a draft of "  " with a photo
                    // attached sends no text and only the photo.
                    state.send(
                        node,
                        draft.value.takeIf(
                            String::isNotBlank
                        ),
                        att?.photo,
                        att?.video,
                        att?.album,
                    )
                    // Both values are cleared after sending, which turns the button back into the
                    // Chat icon on the next composition.
                    draft.value = ""
                    attached = null
                }
            }
            Box(
                modifier = Modifier
                    .size(48.dp)
                    .clip(CircleShape)
                    .background(amber)
                    .clickable(onClick = send.onClick),
                contentAlignment = Alignment.Center,
            ) {
                Icon(send.icon, null, Modifier.size(22.dp), tint = Color.Black)
            }
        }
        // Outside the sheet's branch, so closing the sheet does not cancel a pick still being added.
        val pickScope = rememberCoroutineScope()
        if (showMedia.value) {
            // Photo and video picks are merged into any current attachment by the suspending
            // plusPicked. An album pick replaces the whole attachment, and every pick closes the
            // sheet.
            MediaSheet(
                state,
                onPick = {
                    pickScope.launch { attached = attached.plusPicked(state, photo = it) }
                    showMedia.value = false
                },
                onPickVideo = {
                    pickScope.launch { attached = attached.plusPicked(state, video = it) }
                    showMedia.value = false
                },
                onDismiss = {
                    showMedia.value = false
                },
                onPickAlbum = {
                    attached = DraftAttachment(album = it)
                    showMedia.value = false
                },
            )
        }
    }
}

/**
 * Places a ride order and reacts to the result: a toast when requested or
 * when the peer is too old, the pickup dialog when a pickup point is needed.
 */
private fun handleBolt(
    state: AppState, node: String, toBusiness: Boolean,
    askPickup: MutableState<Boolean>, pickup: GeoPoint? = null,
) {
    // pickup is null on a first attempt and holds the dialog's point on a retry. business selects
    // the business cab variant.
    when (state.orderBolt(node, pickup, business = toBusiness)) {
        AppState.BoltResult.REQUESTED -> AppToast.show(Res.string.addr_request_sent)
        // Raising this flag makes the dock show BoltPickupDialog, whose onPicked calls back here
        // with the chosen point.
        AppState.BoltResult.NEEDS_PICKUP -> askPickup.value = true
        AppState.BoltResult.OLD_PEER -> AppToast.show(Res.string.bolt_old_peer)
        // OPENED needs no follow-up in the dock.
        AppState.BoltResult.OPENED -> Unit
    }
}
