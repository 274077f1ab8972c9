/*
 * Draws one notification card in a stack: an amber rounded card with the sender's avatar, name, up
 * to two lines of text, a "+N" count of the other entries, and either a close icon or
 * swipe-to-dismiss. Tapping the card or the avatar goes through openEntry, which picks the
 * destination. Dismissing goes through dismissEntry, which runs dismissSwipe in the shared
 * coroutine scope. One horizontal offset per entry drives both the swipe and the dismiss
 * animation.
 */
package org.quaveto.evritro.ui.components

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.quaveto.evritro.core.DeepLinks
import org.quaveto.evritro.ui.IncomingSub
import org.quaveto.evritro.ui.amber
import org.quaveto.evritro.vm.AppState
import kotlin.math.roundToInt

/**
 * Holds the settings shared by every card. invoke renders one entry, and entries is used only to
 * count how many others are waiting.
 */
internal class NotificationStackContent(
    private val showClose: Boolean,
    private val scope: CoroutineScope,
    private val state: AppState,
    private val onOpenChat: (String) -> Unit,
    private val onOpenSub: (IncomingSub) -> Unit,
    private val entries: List<NotifEntry>,
) {
    @Composable
    operator fun invoke(animatedVisibilityScope: AnimatedContentScope, n: NotifEntry) {
        val id = n.id
        // Keyed by id, so a new entry starts at offset 0 instead of keeping the previous card's
        // swipe position.
        val offsetX = remember(id) { Animatable(0f) }
        // Set by onSizeChanged before any padding, so it is the full row width including the 8dp
        // side margins. It is handed to the swipe handler and to dismissSwipe.
        val widthPx = remember { mutableStateOf(0) }
        // The offset comes after the outer padding but before clip and background, so the whole
        // painted card slides with the swipe while its measured size stays the same. Cards are at
        // least 76dp tall.
        val base = Modifier.fillMaxWidth()
            .onSizeChanged { widthPx.value = it.width }
            .padding(horizontal = 8.dp, vertical = 4.dp)
            .offset { IntOffset(offsetX.value.roundToInt(), 0) }
            .heightIn(min = 76.dp)
            .clip(RoundedCornerShape(14.dp))
            .background(amber)
        // Swipe-to-dismiss only when no close button is shown
        val swipeMod = if (showClose) Modifier else Modifier.pointerInput(
            id,
            remember(offsetX, scope, state, n)
            { swipeHandler(offsetX, scope, widthPx, state, n) },
        )
        // The inner 14dp/10dp padding is added after clickable, so the tap area covers the whole
        // card and not just its contents.
        val card = base.then(swipeMod)
            .clickable { openEntry(n, state, onOpenChat, onOpenSub) }
            .padding(horizontal = 14.dp, vertical = 10.dp)
        Box(card, contentAlignment = Alignment.CenterStart) {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                // A tap on the avatar does the same as a tap on the card.
                Avatar(n.photo, 52.dp, showRing = false) { openEntry(n, state, onOpenChat, onOpenSub) }
                Spacer(Modifier.width(12.dp))
                Column(Modifier.weight(1f)) {
                    Text(
                        n.name,
                        color = Color.Black,
                        fontWeight = FontWeight.Bold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                    Spacer(Modifier.height(2.dp))
                    Text(
                        n.text,
                        maxLines = 2,
                        color = Color.Black,
                        fontSize = 14.sp,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
                // For example, three entries show "+2"; with a single entry the count is hidden.
                if (entries.size > 1) {
                    Spacer(Modifier.width(8.dp))
                    Text(
                        "+${entries.size - 1}",
                        color = Color.Black,
                        fontWeight = FontWeight.Bold,
                        fontSize = 12.sp,
                    )
                }
                // The close icon reuses the dismiss path and always animates the card off to the
                // right.
                if (showClose) {
                    Spacer(Modifier.width(8.dp))
                    Icon(
                        Icons.Rounded.Close,
                        null,
                        tint = Color.Black,
                        modifier = Modifier
                            .size(20.dp)
                            .clickable { dismissEntry(scope, offsetX, state, n, widthPx, toRight = true) },
                    )
                }
            }
        }
    }
}

/**
 * Returns at once; the dismiss animation runs in the given scope, not inside the click callback.
 */
private fun dismissEntry(
    scope: CoroutineScope,
    offsetX: Animatable<Float, AnimationVector1D>,
    state: AppState,
    n: NotifEntry,
    widthPx: MutableState<Int>,
    toRight: Boolean,
) {
    scope.launch {
        dismissSwipe(offsetX, toRight, state, n, widthPx)
    }
}

/**
 * The order of the checks sets the priority: a follow request wins over a group message, then a
 * chat peer, then an open sub, so only the first non-null field is acted on. An entry with none of
 * these set does nothing.
 */
private fun openEntry(
    n: NotifEntry,
    state: AppState,
    onOpenChat: (String) -> Unit,
    onOpenSub: (IncomingSub) -> Unit,
) = when {
    // Only the follow-request and group-message branches mark the event seen here. The chat and
    // sub branches pass control to the callbacks without marking it.
    n.followReq != null -> { state.markEventSeen(n.id); DeepLinks.openFollowReq.value = n.followReq }
    n.groupMsg != null -> { state.markEventSeen(n.id); DeepLinks.openGroupMsg.value = n.groupMsg }
    n.chatPeer != null -> onOpenChat(n.chatPeer!!)
    n.openSub != null -> onOpenSub(n.openSub!!)
    else -> Unit
}
