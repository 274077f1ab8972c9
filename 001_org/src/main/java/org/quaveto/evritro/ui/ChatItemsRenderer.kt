package org.quaveto.evritro.ui

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.platform.ClipboardManager
import kotlinx.coroutines.CoroutineScope
import org.quaveto.evritro.vm.AppState

// Item renderer for the chat screen's lazy message list. It holds the values captured from
// the chat screen: the items, message list, peer and order texts, UI state delegates,
// clipboard, coroutine scope and list state.
class ChatItemsRenderer(
    val items: List<*>,
    val state: AppState,
    val node: String,
    val peerName: String,
    val messages: List<*>,
    val openPeerProfile: Function0<*>,
    val peer: String,
    val orderCancelText: String,
    val orderPaidText: String,
    val orderDoneText: String,
    val orderClaimText: String,
    val orderTotalText: String,
    val deliveryOrder: MutableState<*>,
    val onOpenCart: Function1<*, *>,
    val onOpenProfile: Function1<*, *>,
    val replyTarget: MutableState<*>,
    val reactTarget: MutableState<*>,
    val clipboard: ClipboardManager,
    val copiedBubble: MutableState<*>,
    val me: State<*>,
    val profiles: State<*>,
    val chatNow: State<*>,
    val taxiHistory: State<*>,
    val mapRide: MutableState<*>,
    val canCall: Boolean,
    val saveContact: Function1<*, *>,
    val msgStatus: State<*>,
    val chatScope: CoroutineScope,
    val vipViewer: State<*>,
    val seenAlbums: State<*>,
    val askBoltPickup: MutableState<*>,
    val listState: LazyListState,
    val reactions: State<*>,
    val cancelledVideoInvites: State<*>,
    val viewerMediaId: MutableState<*>,
    val viewerAlbum: MutableState<*>,
    val deletedHere: MutableState<*>,
    val draft: MutableState<*>
) : Function4<Any?, Any?, Any?, Any?, Any?>
