package org.quaveto.evritro.ui

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import org.quaveto.evritro.core.StaffMember
import org.quaveto.evritro.vm.AppState

private const val PULSE_ANIM_MS = 1200
private const val INFO_SEPARATOR = "  |  "
private const val GALLERY_AUTOSCROLL_MS = 2000L
private const val GALLERY_SWIPE_PAUSE_MS = 10000L
private const val NEW_FLAME_ANIM_MS = 1000
private const val SCROBBLER_BOTTOM_PAD_DP = 20
private const val SCROBBLER_EXTRA_HEIGHT_DP = 8
private const val SCROBBLER_LINE_GAP_DP = 2
private const val SCROBBLER_NOTE_DP = 22
private const val SCROBBLER_FLASH_MS = 2600
private const val SCROBBLER_FLASH_ALPHA = 0.22f
private const val NOTE_BG_ALPHA = 0.4f
private const val NOTE_EDIT_DP = 30
private const val TOP_BUTTON_ALPHA = 0.55f
private const val TOP_BUTTON_BLUR_DP = 24
const val PHOTO_GONE_FRACTION = 0.85f
private const val SCROBBLER_RADIUS_DP = 20
/**
 * File-level maps, shared by every page and every screen in the process.
 */
private val scrobblerUrlCache = mutableMapOf<String, String?>()
private val scrobblerArtCache = mutableMapOf<String, ImageBitmap?>()
/**
 * 256 * 1024 = 262144 bytes.
 */
private const val SCROBBLER_ART_MAX_BYTES = 256 * 1024
private const val SCROBBLER_ICON_DP = 40
private const val PHOTO_LOAD_TIMEOUT_MS = 12000L
private const val PHOTO_RETRY_MS = 3000L
private const val VISIT_DWELL_MS = 2000L
private const val ALBUM_NAME_BLUR_DP = 6

@Composable
fun ProfileScreen(
    state: AppState,
    node: String,
    onBack: () -> Unit,
    onChat: (String) -> Unit,
    onEditProfile: (() -> Unit)? = {},
    onShowTimeline: ((String) -> Unit)? = {},
    onShowPrivateTimeline: ((String) -> Unit)? = {},
    siblings: List<String>? = null,
    onOpenProfile: ((String) -> Unit)? = {},
    onOpenStaff: ((StaffMember) -> Unit)? = {},
    announceVisit: Boolean = true,
) {
    // pager for subject swipe
    val ids = remember(node) {
        (siblings ?: state.nearby.value.map { it.announce.nodeId }).let { list ->
            if (node in list) list else listOf(node)
        }
    }
    // ids always contains node, so the pager opens on the requested profile. The list is fixed per
    // node, so later changes to nearby do not reorder or resize pages.
    val pager = rememberPagerState(
        initialPage = ids.indexOf(node).coerceAtLeast(0),
        pageCount = { ids.size }
    )

    // announce the settled page's profile as visited
    if (announceVisit) {
        // Keyed on the pager state, so the collector lives as long as this pager.
        LaunchedEffect(pager) {
            // snapshotFlow emits only when settledPage changes, so a page counts once per settle,
            // not once per scroll frame.
            snapshotFlow { pager.settledPage }.collectLatest { pg ->
                val id = ids.getOrNull(pg)
                if (id != null) {
                    state.markProfileVisit(id)
                    // collectLatest cancels the wait when the page changes
                    delay(VISIT_DWELL_MS)
                    // A visit is confirmed only after 2000 ms on the same settled page; swiping
                    // away sooner leaves just the mark.
                    state.confirmVisit(id)
                }
            }
        }
    }

    HorizontalPager(
        state = pager,
        modifier = Modifier.fillMaxSize(),
        // lock swipe while the tab gate blocks it
        userScrollEnabled = !TabSwipeGate.blocked
    ) { page ->
        ProfilePage(
            state = state,
            node = ids[page],
            onBack = onBack,
            onChat = onChat,
            onEditProfile = onEditProfile,
            onShowTimeline = onShowTimeline,
            onShowPrivateTimeline = onShowPrivateTimeline,
            onOpenProfile = onOpenProfile,
            onOpenStaff = onOpenStaff
        )
    }
}
