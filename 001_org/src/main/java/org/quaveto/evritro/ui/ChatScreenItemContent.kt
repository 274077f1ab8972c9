/*
 * Renders one row of a chat list: the returned composable lambda takes a list index, reads that
 * message from items, and draws a card that matches its kind or else a generic bubble. Whether the
 * current user sent it comes from state.isMe, and each branch derives flags such as paid,
 * confirmed or accepted by scanning the whole messages list or the taxi history for related
 * entries. Callbacks are built by the chatScreen helpers inside remember, keyed on their inputs,
 * so they are created once and rebuilt only when a key changes. The MutableState holders for
 * reply, react, viewer, deletion and draft are owned by the caller and passed into those helpers.
 */
package org.quaveto.evritro.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material.icons.rounded.Edit
import androidx.compose.material.icons.rounded.Translate
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import kotlinx.coroutines.CoroutineScope

import org.jetbrains.compose.resources.stringResource
import org.quaveto.evritro.core.Album
import org.quaveto.evritro.core.ChatMsg
import org.quaveto.evritro.core.MsgKinds
import org.quaveto.evritro.core.OrderPayload
import org.quaveto.evritro.core.Profile
import org.quaveto.evritro.core.TaxiHistoryEntry
import org.quaveto.evritro.core.TaxiRide
import org.quaveto.evritro.core.avatarBytes
import org.quaveto.evritro.core.callsSupported
import org.quaveto.evritro.core.formatLocalClock
import org.quaveto.evritro.core.nowMillis
import org.quaveto.evritro.core.phoneActionsSupported
import org.quaveto.evritro.core.translateSupported
import org.quaveto.evritro.ui.components.CvRequestCard
import org.quaveto.evritro.ui.components.JobCard
import org.quaveto.evritro.ui.components.OrderCard
import org.quaveto.evritro.ui.components.SpamArbiterCard
import org.quaveto.evritro.ui.components.StatusCard
import org.quaveto.evritro.ui.components.TaxiOfferCard
import org.quaveto.evritro.ui.components.WorkerCardMessage
import org.quaveto.evritro.ui.components.copyTextOf
import org.quaveto.evritro.ui.components.formatDate
import org.quaveto.evritro.ui.theme.PsColors
import org.quaveto.evritro.vm.AppState
import org.quaveto.evritro.vm.MsgStatus

import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.msg_delete
import evritro.shared.generated.resources.msg_edit
import evritro.shared.generated.resources.staff_cv_request
import evritro.shared.generated.resources.translate_action
import evritro.shared.generated.resources.worker_card_sent

// Content of one chat list item: picks a card for the message kind, or a bubble
// with reply, react, copy, edit, delete and translate actions.
internal fun chatScreenItemContent(
    items: List<ChatMsg>,
    state: AppState,
    node: String,
    peerName: String,
    messages: List<ChatMsg>,
    openPeerProfile: () -> Unit,
    peer: String,
    orderCancelText: String,
    orderPaidText: String,
    orderDoneText: String,
    orderClaimText: String,
    orderTotalText: String,
    deliveryOrder: MutableState<OrderPayload?>,
    onOpenCart: (String) -> Unit,
    onOpenProfile: (String) -> Unit,
    replyTarget: MutableState<ChatMsg?>,
    reactTarget: MutableState<ChatMsg?>,
    clipboard: ClipboardManager,
    copiedBubble: MutableState<String?>,
    me: State<Profile>,
    profiles: State<Map<String, Profile>>,
    chatNow: State<Long>,
    taxiHistory: State<List<TaxiHistoryEntry>>,
    mapRide: MutableState<TaxiRide?>,
    canCall: Boolean,
    saveContact: ((String) -> Unit)?,
    msgStatus: State<Map<String, MsgStatus>>,
    chatScope: CoroutineScope,
    vipViewer: State<Boolean>,
    seenAlbums: State<Set<String>>,
    askBoltPickup: MutableState<Boolean>,
    listState: LazyListState,
    reactions: State<Map<String, Map<String, String>>>,
    cancelledVideoInvites: State<Set<String>>,
    viewerMediaId: MutableState<String?>,
    viewerAlbum: MutableState<Pair<Album, Boolean>?>,
    deletedHere: MutableState<Set<String>>,
    draft: MutableState<String>,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val msg = items[index]
    val group = listOf(msg)
    val mine = state.isMe(msg.from)
    when {
        // commerce order funnel (incl. payment/completion/claim events)
        msg.kind in MsgKinds.ORDER_KINDS && msg.order != null -> {
            // The branch condition has already checked msg.order for null, so this assertion only
            // turns the checked value into a non-null local.
            val order =
                msg.order!!
            // node identifies the chat partner, so isMe(node) is true only in a chat with one's
            // own node, where the user plays both the buyer and the business role.
            val selfChat =
                state.isMe(node)
            val customer =
                selfChat || (if (msg.kind == "order") mine else !mine)
            // Outside a self chat exactly one side is the business. In a self chat both customer
            // and selfIsBusiness are true.
            val selfIsBusiness =
                selfChat || !customer
            val buyer = if (customer) me.value else profiles.value[node]
            // A missing business profile or business name becomes an empty string rather than
            // null.
            val businessProfile = if (selfIsBusiness) me.value else profiles.value[node]
            // OrderCard takes positional arguments. The four lifecycle flags each scan the full
            // messages list on every recomposition. The delivery callback is passed only when this
            // side is the business, and the customer side receives null.
            OrderCard(
                msg.kind ?: "",
                order,
                mine,
                buyer?.displayName?.takeIf { it.isNotBlank() } ?: peerName,
                buyer?.avatarBytes,
                businessProfile?.business?.name ?: "",
                messages.any {
                    // The order counts as paid if any message in the conversation, from either
                    // side and at any position, is an "order_paid" event whose order id equals
                    // this order's id.
                    it.kind == "order_paid" &&
                            it.order?.id == order.id
                },
                messages.any {
                    // Same id-matching scan as for payment, here for a cancellation event.
                    it.kind == "order_cancel" &&
                            it.order?.id == order.id
                },
                remember(
                    customer,
                    openPeerProfile
                ) { chatScreenOrderBuyerOpen(customer, openPeerProfile) },
                remember(
                    state,
                    peer,
                    order,
                    orderCancelText
                ) { chatScreenOrderCancel(state, peer, order, orderCancelText) },
                remember(
                    state,
                    peer,
                    order,
                    orderPaidText
                ) { chatScreenOrderPaid(state, peer, order, orderPaidText) },
                messages.any {
                    // Completion is detected the same way, by an "order_done" event carrying the
                    // same order id.
                    it.kind == "order_done" &&
                            it.order?.id == order.id
                },
                remember(
                    state,
                    peer,
                    order,
                    orderDoneText
                ) { chatScreenOrderDone(state, peer, order, orderDoneText) },
                messages.any {
                    // A claim is detected by an "order_claim" event with the same order id.
                    it.kind == "order_claim" &&
                            it.order?.id == order.id
                },
                remember(
                    state,
                    peer,
                    order,
                    orderClaimText,
                    orderTotalText
                ) {
                    // The claim callback also needs the total label, so orderTotalText is part of
                    // its remember key and a changed label rebuilds the callback.
                    chatScreenOrderClaim(
                        state,
                        peer,
                        order,
                        orderClaimText,
                        orderTotalText
                    )
                },
                customer,
                selfIsBusiness,
                if (selfIsBusiness) remember(
                    deliveryOrder,
                    order
                ) { chatScreenDeliveryOrder(order, deliveryOrder) } else null,
                remember(
                    onOpenCart,
                    node
                ) { chatScreenOpenCart(onOpenCart, node) }
            )
        }

        // worker card sent as a reply to a CV request
        msg.kind == "job_cv" && msg.worker != null -> {
            if (mine) StatusCard(
                stringResource(Res.string.worker_card_sent)
            ) else {
                // The branch condition has already checked msg.worker for null.
                val w =
                    msg.worker!!
                // The card shows the sender's name and avatar. The avatar is looked up in profiles
                // by node and may be null.
                WorkerCardMessage(
                    w,
                    if (mine) me.value.displayName else peerName,
                    (if (mine) me.value else profiles.value[node])?.avatarBytes,
                    remember(
                        mine,
                        openPeerProfile
                    ) { chatScreenWorkerOpen(mine, openPeerProfile) }
                )
            }
        }

        // job posts; a booking is shown only once per slot
        msg.kind in MsgKinds.JOB_KINDS && msg.job != null -> {
            // The branch condition has already checked msg.job for null.
            val j =
                msg.job!!
            // A job counts as confirmed when any "job_confirm" message in the conversation refers
            // to the same slot, as decided by chatScreenSameSlot. Rejection and booking below use
            // the same matching.
            val confirmed = messages.any {
                it.kind == "job_confirm" &&
                        chatScreenSameSlot(j, it)
            }
            // A "job_reject" event for the same slot marks the job as rejected.
            val rejected = messages.any {
                it.kind == "job_reject" &&
                        chatScreenSameSlot(j, it)
            }
            // The booking flag only decides whether this non-booking message is hidden.
            val booking = messages.any {
                it.kind == "job_book" &&
                        chatScreenSameSlot(j, it)
            }
            // Once a slot has a "job_book" message, every other job message for that slot emits
            // nothing, so the item draws no UI. The booking message itself always renders. A job
            // post whose slot was later booked therefore disappears from view.
            if (msg.kind == "job_book" || !booking) {
                // The label is the job title, an em dash, then the date and the local clock time
                // of the slot. A null slot is formatted as 0L.
                val slotText =
                    "${j.title} \u2014 ${formatDate(j.slot ?: 0L)} ${formatLocalClock(j.slot ?: 0L)}"
                // The fifth argument enables actions only for a booking made by the peer that is
                // neither confirmed nor rejected yet. chatNow.value is passed in, so the card can
                // render time-dependent state from the shared clock.
                JobCard(
                    msg.kind ?: "",
                    j,
                    peerName,
                    profiles.value[node]?.avatarBytes,
                    msg.kind == "job_book" && !mine && !confirmed && !rejected,
                    confirmed,
                    rejected,
                    chatNow.value,
                    remember(openPeerProfile) { chatScreenJobOpen(openPeerProfile) },
                    remember(
                        state,
                        peer,
                        j,
                        slotText
                    ) { chatScreenJobSlot(state, peer, j, slotText) },
                    remember(
                        state,
                        peer,
                        j,
                        slotText
                    ) { chatScreenJobSlotCopy(state, peer, j, slotText) },
                    remember(
                        state,
                        node,
                        j
                    ) { chatScreenJobNode(state, node, j) }
                )
            }
        }
        // taxi offer card with the ride's progress taken from the taxi history
        msg.kind == "taxi_offer" && msg.taxi != null -> {
            // The branch condition has already checked msg.taxi for null.
            val taxi =
                msg.taxi!!
            // postId links the offer to taxi history entries. A history entry may carry it either
            // as the plain id or with the "offer:" prefix, so every lookup below checks both
            // forms.
            val offerPid = taxi.postId
            // The offer counts as accepted only when a matching history entry is active. A null
            // postId makes this and every later stage flag false.
            val accepted =
                offerPid != null && taxiHistory.value.any { it.active && (it.id == offerPid || it.id == "offer:$offerPid") }
            // An offer expires 30 minutes after taxi.at, which is 1,800,000 ms, unless it was
            // accepted. With at = 1,000,000 it expires once nowMillis passes 2,800,000. This check
            // runs only when the item recomposes.
            val expired = !accepted && taxi.at + 30 * 60_000L < nowMillis()
            // an expired offer is shown as cancelled
            val cancelled = expired || offerPid != null &&
                    taxiHistory.value.any { it.cancelled && (it.id == offerPid || it.id == "offer:$offerPid") }
            // The arrived, boarded, finished and paid flags below each repeat the same history
            // lookup with the dual-id match, and each stage is paired with its own callback.
            TaxiOfferCard(
                taxi,
                mine,
                peerName,
                profiles.value[node]?.avatarBytes,
                accepted,
                cancelled,
                remember(openPeerProfile) { chatScreenTaxiOpen(openPeerProfile) },
                remember(
                    state,
                    peer,
                    taxi
                ) { chatScreenTaxiAccept(state, peer, taxi) },
                remember(taxi) { chatScreenTaxiMap(taxi, mapRide) },
                offerPid != null && taxiHistory.value.any { it.arrived && (it.id == offerPid || it.id == "offer:$offerPid") },
                remember(
                    state,
                    peer,
                    taxi
                ) { chatScreenTaxiArrive(state, peer, taxi) },
                offerPid != null && taxiHistory.value.any { it.boarded && (it.id == offerPid || it.id == "offer:$offerPid") },
                remember(
                    state,
                    peer,
                    taxi
                ) { chatScreenTaxiBoard(state, peer, taxi) },
                offerPid != null && taxiHistory.value.any { it.finished && (it.id == offerPid || it.id == "offer:$offerPid") },
                remember(
                    state,
                    peer,
                    taxi
                ) { chatScreenTaxiFinish(state, peer, taxi) },
                offerPid != null && taxiHistory.value.any { it.paid && (it.id == offerPid || it.id == "offer:$offerPid") },
                remember(
                    state,
                    peer,
                    taxi
                ) { chatScreenTaxiPay(state, peer, taxi) }
            )
        }
        // spam arbiter verdict: first line is the verdict, the rest the reason
        msg.kind == "spam_arbiter" -> {
            // A missing text is treated as an empty string.
            val raw =
                msg.text.orEmpty()
            // The text is split at the first newline. "A\nB" gives the verdict "A" and the reason
            // "B". Text without a newline, or with only blank text after it, gives a null reason
            // because of the "" default and ifBlank.
            SpamArbiterCard(
                state,
                msg.publicUuid,
                msg.from,
                raw.substringBefore("\n"),
                raw.substringAfter("\n", "").ifBlank { null },
                msg.ts,
                peerName,
                profiles.value[node]?.avatarBytes,
                onOpenProfile
            )
        }
        // A CV request draws a card whose state depends on who sent it and on my own worker card.
        msg.kind == "cv_request" -> {
            // The own worker card is collected as Compose state, so the card recomposes as soon as
            // that profile becomes filled.
            val card =
                state.workerCard.collectAsState()
            // For my own request both flags are true and the tap does nothing.
            if (mine) {
                // I sent the request
                CvRequestCard(
                    stringResource(Res.string.staff_cv_request),
                    true,
                    true,
                    {}
                )
            } else {
                // The request can only be answered when my worker card is filled in.
                val hasCard =
                    card.value.isFilled
                val replied = messages.any {
                    it.kind == "job_cv" && it.worker != null &&
                            state.isMe(it.from) && it.ts >= msg.ts
                }
                // The tap callback is keyed on the collected card state, so it is rebuilt when
                // that state object changes.
                CvRequestCard(
                    msg.text ?: "",
                    hasCard,
                    replied,
                    remember(
                        state,
                        node,
                        card
                    ) { chatScreenCvTap(state, node, card) }
                )
            }
        }

        // generic message bubble
        else -> {
            // Only plain messages (null kind) and replies can be replied to or reacted to.
            val canReply =
                msg.kind == null || msg.kind == "reply"
            // A null copyText means the message has nothing to copy, which disables the long press
            // below.
            val copyText =
                copyTextOf(
                    msg
                )
            // The interaction source is keyed on publicUuid, so each message keeps its own while
            // the item is reused. With indication set to null below, taps draw no ripple.
            val bubbleInteractionSource =
                remember(
                    msg.publicUuid
                ) { MutableInteractionSource() }
            // pointerInput restarts its gesture handling whenever the message id or the remembered
            // reply handler changes. Messages that cannot be replied to get no gesture at all.
            val bubbleReply =
                if (canReply) Modifier.pointerInput(
                    msg.publicUuid,
                    remember(
                        replyTarget,
                        msg
                    ) { chatScreenReplyHandler(msg, replyTarget) }) else Modifier
            // When there is neither text to copy nor a reply option, no clickable is attached. The
            // empty onClick only fills combinedClickable's required parameter, so a single tap
            // does nothing.
            val bubbleActions =
                if (copyText == null && !canReply) Modifier else Modifier.combinedClickable(
                    interactionSource = bubbleInteractionSource,
                    indication = null,
                    onDoubleClick = if (canReply) remember(
                        reactTarget,
                        msg
                    ) { chatScreenReactOpen(msg, reactTarget) } else null,
                    onLongClick = if (copyText != null) remember(
                        clipboard,
                        copyText,
                        copiedBubble
                    ) {
                        // A long press puts copyText on the clipboard and passes copiedBubble to
                        // the helper.
                        chatScreenCopy(clipboard, copyText, copiedBubble)
                    } else null,
                    onClick = {})
            // The reply gesture modifier is applied before the click modifier, so both act on the
            // same bubble area.
            Box(
                Modifier
                    .then(bubbleReply)
                    .then(bubbleActions)
            ) {
                // The column stacks the bubble, then the edit and delete row, then the translate
                // row.
                Column {
                    // The values of this message's inner reaction map are grouped and counted into
                    // pairs. Values "a", "b", "a" give ("a", 2) and ("b", 1). A message without
                    // reactions gives an empty list.
                    val reactionCounts =
                        (reactions.value[msg.publicUuid] ?: emptyMap()).values.groupingBy { it }
                            .eachCount().toList()
                    // This looks up whether the video invite in this message has been cancelled.
                    val inviteCancelled = msg.publicUuid in cancelledVideoInvites.value
                    val peerAvatar = profiles.value[node]?.avatarBytes
                    // Video calling is offered only when the caller allows calls and the platform
                    // supports them. Otherwise null is passed and the bubble receives no callback.
                    val onStartVideoCall = if (canCall && callsSupported()) remember(
                        state,
                        node
                    ) { chatScreenVideo(state, node) } else null
                    // The POI mode flow is collected here, so every visible bubble recomposes when
                    // the mode changes.
                    val poiMode = state.poiMode.collectAsState().value
                    // Keyless remember creates the phone action once per item. It is null on
                    // platforms without phone actions.
                    val onPhoneAction = if (phoneActionsSupported()) remember { chatScreenPhoneAction() }
                    else null
                    // The adapter is created only when saveContact is given and is rebuilt only
                    // when that function changes.
                    val onSaveShared = saveContact?.let { save ->
                        remember(save) { { contact: String -> save(contact) } }
                    }
                    // Bubble gets a one-element group plus its callbacks. Callbacks remembered
                    // without keys, such as the image and video viewers, keep the holder they
                    // captured first.
                    Bubble(
                        group,
                        mine,
                        remember(
                            mine,
                            msgStatus
                        ) { chatScreenStatus(mine, msgStatus) },
                        remember { chatScreenViewImage(viewerMediaId) },
                        remember { chatScreenViewVideo(viewerMediaId) },
                        remember(
                            mine,
                            state,
                            peer,
                            chatScope
                        ) { chatScreenViewAlbum(mine, state, peer, chatScope, viewerMediaId, viewerAlbum) },
                        remember(
                            vipViewer,
                            profiles,
                            node,
                            mine,
                            seenAlbums
                        ) { chatScreenAlbumSeen(node, mine, vipViewer, profiles, seenAlbums) },
                        remember(
                            state,
                            peer
                        ) { chatScreenPeerAction(state, peer) },
                        peerName,
                        peerAvatar,
                        remember(openPeerProfile) { chatScreenPeerOpen(openPeerProfile) },
                        onStartVideoCall,
                        remember(
                            state,
                            node
                        ) { chatScreenVideoJoin(state, node) },
                        inviteCancelled,
                        remember(
                            state,
                            node
                        ) { chatScreenVideoCancel(state, node) },
                        remember(
                            chatScope,
                            state
                        ) { chatScreenLaunch(chatScope, state) },
                        remember(
                            state,
                            peer
                        ) { chatScreenPeerCommand(state, peer) },
                        remember(
                            state,
                            node,
                            askBoltPickup
                        ) { chatScreenBoltPickup(state, node, askBoltPickup) },
                        poiMode,
                        remember(state) { chatScreenPoi(state) },
                        onPhoneAction,
                        onSaveShared,
                        remember(
                            messages,
                            chatScope,
                            listState
                        ) { chatScreenScrollTo(messages, chatScope, listState) },
                        reactionCounts,
                        remember(
                            reactTarget,
                            msg
                        ) { chatScreenReactOpen(msg, reactTarget) },
                        remember(
                            state,
                            peer
                        ) { chatScreenReact(state, peer) },
                        remember(taxiHistory) { chatScreenTaxiLookup(taxiHistory) },
                        remember(
                            state,
                            peer
                        ) { chatScreenPeerRequest(state, peer) },
                        remember(
                            state,
                            peer
                        ) { chatScreenPeerReply(state, peer) }
                    )
                    // the own last message can be deleted for a minute, media for ten minutes
                    val window =
                        if (msg.album == null && msg.video == null && msg.image == null) 60_000L else 600_000L
                    // Deletion needs all four conditions: the message is mine, it is the very last
                    // message of the conversation, it is still inside its time window, and it has
                    // not been deleted locally. A text sent at ts 100,000 can be deleted until now
                    // reaches 160,000. Media sent at that time can be deleted until 700,000.
                    val deletable = mine &&
                            msg.publicUuid == messages.lastOrNull()?.publicUuid &&
                            nowMillis() - msg.ts < window &&
                            msg.publicUuid !in deletedHere.value
                    // Without deletion rights neither edit nor delete is shown, so editing falls
                    // under the same time window.
                    if (deletable) {
                        // The action row is aligned to the end, on the side where my own bubbles
                        // appear.
                        Row(
                            Modifier
                                .fillMaxWidth()
                                .padding(end = 8.dp),
                            horizontalArrangement = Arrangement.End
                        ) {
                            // only plain text can be edited
                            val editText = msg.text?.takeIf {
                                // Blank text and any message carrying an album, video or image
                                // yield a null editText, and the edit action is then hidden.
                                it.isNotBlank() &&
                                        msg.album == null && msg.video == null && msg.image == null
                            }
                            // The edit callback receives draft and deletedHere, so editing hands
                            // the text to the draft and marks the message, together with the
                            // delete path.
                            if (editText != null) {
                                // Clip comes before clickable, so the press area follows the
                                // rounded shape. The padding after clickable lies inside the touch
                                // target and enlarges it.
                                Row(
                                    Modifier
                                        .clip(RoundedCornerShape(10.dp))
                                        .clickable(
                                            onClick = remember(
                                                editText,
                                                messages,
                                                deletedHere,
                                                state,
                                                peer
                                            ) { chatScreenEdit(editText, group, state, peer, draft, deletedHere) })
                                        .padding(horizontal = 6.dp, vertical = 2.dp),
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    // The icon has no content description because the text next to
                                    // it labels the action.
                                    Icon(
                                        Icons.Rounded.Edit,
                                        null,
                                        Modifier.size(14.dp),
                                        tint = PsColors.TextSecondary
                                    )
                                    // A fixed 4 dp gap separates the icon from its label.
                                    Spacer(Modifier.width(4.dp))
                                    // The label uses the secondary colour at 11 sp, matching the
                                    // other small actions.
                                    Text(
                                        stringResource(Res.string.msg_edit),
                                        color = PsColors.TextSecondary,
                                        fontSize = 11.sp
                                    )
                                }
                                // The 10 dp spacer keeps the edit action apart from delete. It
                                // exists only when edit is shown.
                                Spacer(Modifier.width(10.dp))
                            }
                            // Delete is always offered while the message is deletable, whether or
                            // not it can be edited.
                            Row(
                                Modifier
                                    .clip(RoundedCornerShape(10.dp))
                                    .clickable(
                                        onClick = remember(
                                            messages,
                                            deletedHere,
                                            state,
                                            peer
                                        ) { chatScreenDelete(group, state, peer, deletedHere) })
                                    .padding(horizontal = 6.dp, vertical = 2.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // This is a decorative icon with the same 14 dp size and tint as
                                // the edit action.
                                Icon(
                                    Icons.Rounded.Delete,
                                    null,
                                    Modifier.size(14.dp),
                                    tint = PsColors.TextSecondary
                                )
                                // The spacing matches the edit action's gap between icon and
                                // label.
                                Spacer(Modifier.width(4.dp))
                                // The delete label is styled the same way as the edit label.
                                Text(
                                    stringResource(Res.string.msg_delete),
                                    color = PsColors.TextSecondary,
                                    fontSize = 11.sp
                                )
                            }
                        }
                    }
                    // The same extraction as copyText decides whether there is text to translate.
                    val translatable = copyTextOf(msg)
                    // Translation is offered only for the peer's messages that have extractable
                    // text, and only on platforms that support it.
                    if (!mine && translatable != null && translateSupported()) {
                        // The translate row starts at the leading edge, under the peer's bubble.
                        Row(
                            Modifier
                                .fillMaxWidth()
                                .padding(start = 8.dp),
                            horizontalArrangement = Arrangement.Start
                        ) {
                            // The translate callback is remembered per text and rebuilt only when
                            // that text changes.
                            Row(
                                Modifier
                                    .clip(RoundedCornerShape(10.dp))
                                    .clickable(
                                        onClick = remember(translatable) { chatScreenTranslate(translatable) })
                                    .padding(horizontal = 6.dp, vertical = 2.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // This is a decorative icon. The label below names the action.
                                Icon(
                                    Icons.Rounded.Translate,
                                    null,
                                    Modifier.size(14.dp),
                                    tint = PsColors.TextSecondary
                                )
                                // The gap and the label style match the edit and delete actions.
                                Spacer(Modifier.width(4.dp))
                                // The label text is loaded from the string resources, so it
                                // follows the app's language.
                                Text(
                                    stringResource(Res.string.translate_action),
                                    color = PsColors.TextSecondary,
                                    fontSize = 11.sp
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
