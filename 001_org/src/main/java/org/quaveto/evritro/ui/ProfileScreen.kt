/*
 * Shows one peer's profile, or the user's own, inside a horizontal pager so the user can swipe
 * between neighbouring profiles. ProfileScreen fixes the list of node ids and reports visits, and
 * each page is a ProfilePage. A ProfilePage loads the profile, its note, albums and timeline into
 * state keyed by node. It draws a scrolling column (photo gallery, name, now-playing, note, follow
 * actions, albums, timeline preview), overlays a chip row at the top and an action dock at the
 * bottom, and opens dialogs and media viewers whenever their nullable state holders are set.
 * ScrobblerLine draws a now-playing track, seeding its link and art from two file-level caches.
 */
package org.quaveto.evritro.ui

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import org.quaveto.evritro.core.openUrl
import org.quaveto.evritro.core.sanitizeNowPlaying
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.layout.ContentScale
import androidx.compose.material.icons.rounded.MusicNote
import androidx.compose.foundation.Image
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import org.quaveto.evritro.core.StaffMember
import org.quaveto.evritro.vm.AppState
import org.quaveto.evritro.vm.BlockReasons
import org.quaveto.evritro.ui.components.SpamReportsPanel
import androidx.compose.animation.animateColor
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.Block
import androidx.compose.material.icons.rounded.ChevronLeft
import androidx.compose.material.icons.rounded.ChevronRight
import androidx.compose.material3.TextButton
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInParent
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import org.quaveto.evritro.core.DeepLinks
import org.quaveto.evritro.core.nowMillis
import org.quaveto.evritro.ui.components.AlbumTile
import org.quaveto.evritro.ui.components.BytesImage
import org.quaveto.evritro.ui.components.TimelinePostRow
import evritro.shared.generated.resources.follow_show_timeline
import evritro.shared.generated.resources.timeline_title
import androidx.compose.material.icons.rounded.Edit
import androidx.compose.material.icons.rounded.QrCode2
import androidx.compose.material.icons.rounded.Star
import androidx.compose.material.icons.rounded.StarBorder
import androidx.compose.material.icons.rounded.Videocam
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.collectAsState
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.TextButton
import org.quaveto.evritro.core.MsgKinds
import org.quaveto.evritro.ui.components.AlbumTile
import evritro.shared.generated.resources.album_locked
import evritro.shared.generated.resources.common_cancel
import evritro.shared.generated.resources.ok
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import dev.chrisbanes.haze.hazeEffect
import dev.chrisbanes.haze.hazeSource
import dev.chrisbanes.haze.rememberHazeState
import org.jetbrains.compose.resources.stringResource
import org.quaveto.evritro.core.Album
import org.quaveto.evritro.core.ChatMsg
import org.quaveto.evritro.core.PaidFeature
import org.quaveto.evritro.core.Profile
import org.quaveto.evritro.core.avatarBytes
import org.quaveto.evritro.core.callsSupported
import org.quaveto.evritro.core.profileWebLink
import org.quaveto.evritro.ui.components.ChatMedia
import org.quaveto.evritro.ui.components.MediaViewer
import org.quaveto.evritro.ui.components.ProfileActionDock
import org.quaveto.evritro.ui.components.ShareAppDialog
import org.quaveto.evritro.ui.components.SubscriptionModal
import org.quaveto.evritro.ui.components.TabRefreshBox
import org.quaveto.evritro.ui.components.lookingForLabels
import org.quaveto.evritro.ui.components.rememberNowTick
import org.quaveto.evritro.ui.components.rememberSaveContact
import org.quaveto.evritro.ui.components.rememberSpamListed
import org.quaveto.evritro.ui.components.timeAgo
import org.quaveto.evritro.ui.components.toChatMedia
import org.quaveto.evritro.ui.theme.PsColors
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.ban
import evritro.shared.generated.resources.block_fake
import evritro.shared.generated.resources.block_harassing
import evritro.shared.generated.resources.block_spam
import evritro.shared.generated.resources.status_online

private const val PULSE_ANIM_MS = 1200
private const val INFO_SEPARATOR = "  |  "
private const val GALLERY_AUTOSCROLL_MS = 2000L
/**
 * Each gallery tap pushes galleryPauseUntil 10,000 ms past the current time.
 */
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
 * Both caches are keyed by the sanitized now-playing text, and ScrobblerLine seeds its remembered
 * state from them. A key stored with null reads the same as an absent key, because get returns
 * null in both cases.
 */
internal val scrobblerUrlCache = mutableMapOf<String, String?>()
internal val scrobblerArtCache = mutableMapOf<String, ImageBitmap?>()
/**
 * This is 256 × 1024 = 262,144 bytes.
 */
private const val SCROBBLER_ART_MAX_BYTES = 256 * 1024
private const val SCROBBLER_ICON_DP = 40
private const val PHOTO_LOAD_TIMEOUT_MS = 12000L
private const val PHOTO_RETRY_MS = 3000L
/**
 * How long a settled page must stay put before confirmVisit is called for its node.
 */
private const val VISIT_DWELL_MS = 2000L
private const val ALBUM_NAME_BLUR_DP = 6
/**
 * Only the first three posts of the selected timeline list appear on the profile; the chevron in
 * the timeline header opens the whole list.
 */
private const val TIMELINE_PREVIEW = 3
/**
 * The height of the spacer that ends the scrolling column, so its last entries can scroll clear of
 * the floating dock.
 */
private const val DOCK_CLEARANCE_DP = 96

/**
 * The pages come from siblings when that is given, otherwise from the node ids of the current
 * nearby list. If node is not in that list, the pager holds node alone, so there is always a page
 * to start on. The list is remembered per node, so later changes to nearby do not add or remove
 * pages while node stays the same. Null callbacks are handed to ProfilePage as no-op lambdas.
 */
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
    // The pager opens on node's page; for example, siblings [a, b, c] with node b start at page 1.
    // pageCount reads the fixed ids list, so it stays constant for a given node.
    val pager = rememberPagerState(
        initialPage = ids.indexOf(node).coerceAtLeast(0),
        pageCount = { ids.size }
    )

    // announce the settled page's profile as visited
    if (announceVisit) {
        // markProfileVisit runs as soon as a page settles, and confirmVisit only after the page
        // has stayed settled for VISIT_DWELL_MS. For example, if the user settles on page 2 and
        // swipes on after 1.5 s, page 2 is marked but never confirmed, and the next page starts
        // its own 2 s wait.
        LaunchedEffect(pager) {
            snapshotFlow { pager.settledPage }.collectLatest { pg ->
                val id = ids.getOrNull(pg)
                // getOrNull skips any settled index that falls outside ids instead of throwing.
                if (id != null) {
                    state.markProfileVisit(id)
                    // collectLatest cancels the wait when the page changes
                    delay(VISIT_DWELL_MS)
                    state.confirmVisit(id)
                }
            }
        }
    }

    // Every page builds a full ProfilePage for ids[page], so each swiped-to profile keeps its own
    // state and loading effects.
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
            onEditProfile = onEditProfile ?: {},
            onShowTimeline = onShowTimeline ?: {},
            onShowPrivateTimeline = onShowPrivateTimeline ?: {},
            onOpenProfile = onOpenProfile ?: {},
            onOpenStaff = onOpenStaff ?: {}
        )
    }
}

/**
 * Draws one profile. Nearly all local state is remembered with node as the key, so a page shown
 * for a different node starts fresh. Several values are kept as State objects rather than plain
 * delegates so that helper functions can read and write them.
 */
@Composable
private fun ProfilePage(
    state: AppState, node: String,
    onBack: () -> Unit, onChat: (String) -> Unit,
    onEditProfile: () -> Unit,
    onShowTimeline: (String) -> Unit = {},
    onShowPrivateTimeline: (String) -> Unit = {},
    onOpenProfile: (String) -> Unit = {},
    onOpenStaff: (StaffMember) -> Unit = {},
) {
    // While this is true, ShareAppDialog is shown with the profile's web link; closing the dialog
    // resets it.
    var showProfileQr by remember(node) { mutableStateOf(false) }
    // The holder itself is passed to autoScrollGallery and loadMissingPhotos, so those functions
    // read the same profile value this page draws.
    val profileState = remember(node) { mutableStateOf<Profile?>(null) }
    var profile by profileState
    // re-load once the app reports ready
    val appReady by state.ready.collectAsState()
    // This runs when node changes and again whenever ready changes. loadProfile sets profile
    // first, or null if it throws. refreshProfile then replaces it only with a non-null result: if
    // load gives P1 and refresh throws, profile stays P1; if load throws and refresh gives P2,
    // profile becomes P2.
    LaunchedEffect(node, appReady) {
        profile = runCatching { state.loadProfile(node) }.getOrNull()
        runCatching { state.refreshProfile(node) }.getOrNull()?.let { profile = it }
    }
    // own note about this contact
    val noteState = remember(node) { mutableStateOf("") }
    var note by noteState
    // The note is fetched once per node and is not reloaded when the app becomes ready.
    LaunchedEffect(node) { note = state.getNote(node) }
    // This switches the note row between its read-only view and ProfileNoteSection; draftNote is
    // the text being edited.
    val editingNoteState = remember(node) { mutableStateOf(false) }
    var editingNote by editingNoteState
    val draftNote = remember(node) { mutableStateOf("") }
    val favorites by state.favorites.collectAsState()
    val blocked by state.blocked.collectAsState()
    val peerActivity by state.peerActivityAt.collectAsState()
    val unreachable by state.unreachablePeers.collectAsState()
    // Reading this tick makes isOnlineNow recompute as time passes, without any new announce.
    val nowTick = rememberNowTick()
    val isMe = state.isMyProfileNode(node)
    val lfLabels = lookingForLabels()
    // This is the first nearby entry for this node. It is null when the node is not nearby, and
    // then lastSeen is null and the node counts as offline.
    val u = state.nearby.collectAsState().value.firstOrNull { it.announce.nodeId == node }
    // online = announced online within the last 5 minutes
    val isOnlineNow = !state.isDeletedPeer(node) &&
        u?.let { it.announce.online && nowTick - it.announce.ts < 300_000L } == true
    val onlineText = stringResource(Res.string.status_online)
    // Example: with online set and ts 240,000 ms before nowTick, the line shows the online text;
    // at 360,000 ms it shows timeAgo of ts instead. A deleted peer never counts as online.
    val lastSeen = u?.let { if (isOnlineNow) onlineText else timeAgo(it.announce.ts) }
    // Your own profile never counts as location-hidden, whatever its own announce says.
    val locHidden = !isMe && u?.announce?.hideLoc == true
    // Your own preferences are always visible. For others, prefsMatch checks the loaded profile's
    // prefs, or the announce's prefs when those are null.
    val prefsVisible = isMe || state.prefsMatch(profile?.prefs ?: u?.announce?.prefs)
    // This recomputes whenever the collection from rememberSpamListed changes, switching the red
    // outline on or off.
    val spamCard = node in rememberSpamListed(state)

    // BoxWithConstraints supplies maxHeight for sizing the gallery. The border is added before the
    // clip, so the later clip does not cut the outline; only the top corners are rounded.
    BoxWithConstraints(
        modifier = Modifier
            .fillMaxSize()
            // spam-listed profiles get a red outline
            .then(
                if (spamCard)
                    Modifier.border(2.dp, PsColors.danger, RoundedCornerShape(20.dp, 20.dp, 0.dp, 0.dp))
                else Modifier
            )
            .clip(
                RoundedCornerShape(
                    topStart = 20.dp,
                    topEnd = 20.dp,
                    bottomStart = 0.dp,
                    bottomEnd = 0.dp,
                )
            )
            .background(Color.Black),
    ) {
        // Example: with maxHeight 800 dp, the gallery is 480 dp high and halfH is 400 dp.
        val imgH = maxHeight * .6f
        val halfH = maxHeight * .5f
        // The scroll position is saved under a key per node, so each profile gets its own position
        // back.
        val ss = rememberSavedScrollState("profile.$node")
        // The chips count as over the photo until the scroll reaches 85% of the gallery height. At
        // 480 dp and density 2, the gallery is 960 px and the threshold is 816 px: at 800 px the
        // chips stay white on blur, at 820 px they turn dark on amber.
        val overPhoto = ss.value < with(LocalDensity.current) { imgH.toPx() } * .85f
        // hint pointing at the floating bolt
        var showBoltTip by remember(node) { mutableStateOf(false) }
        // Each time scrolling stops, and once at the start, the tip shows for 5 s. If a scroll
        // starts within those 5 s, the effect is cancelled during its delay and the tip stays
        // shown until scrolling stops again, which starts a fresh 5 s.
        LaunchedEffect(ss.isScrollInProgress) {
            if (!ss.isScrollInProgress) {
                showBoltTip = true; delay(5000); showBoltTip = false
            }
        }
        val myAlbumsAll by state.myAlbums.collectAsState()
        // An album is kept only if it is public and holds at least one photo or video.
        fun nonEmptyPublic(albums: List<Album>) =
            albums.filter { it.public && (it.photos.isNotEmpty() || it.videos.isNotEmpty()) }
        // public, non-empty albums of this node
        var pubAlbums by remember(node) { mutableStateOf<List<Album>>(emptyList()) }
        val grantsIn by state.albumGrantsIn.collectAsState()
        // Your own page takes your albums from the myAlbums flow, while other pages fetch
        // getAlbums(node). A change to your albums or to incoming grants reruns this for either
        // kind of page.
        LaunchedEffect(node, myAlbumsAll, grantsIn) {
            pubAlbums = nonEmptyPublic(if (isMe) myAlbumsAll else state.getAlbums(node))
        }
        // Each non-null value here opens its dialog or viewer further down, and clearing the value
        // closes it again.
        var viewPubAlbum by remember(node) { mutableStateOf<Album?>(null) }
        var askAlbum by remember(node) { mutableStateOf<Album?>(null) }
        var viewerProfileId by remember(node) { mutableStateOf<String?>(null) }
        var viewerBusinessId by remember(node) { mutableStateOf<String?>(null) }
        // The pair holds the media list for the timeline viewer and the id to start from, and the
        // viewer at the end of this page opens while it is set.
        val tlViewerState = remember(node) { mutableStateOf<Pair<List<ChatMedia>, String>?>(null) }
        var tlViewer by tlViewerState
        // the floating top-row chips blur the scrolling photo underneath them
        val profileHaze = rememberHazeState()
        // The two interest sets are collected so they can serve as keys for the tipLockedBy memo,
        // which reruns only when node, profile or either set changes.
        val heartsOut by state.interestsOut.collectAsState()
        val heartsIn by state.interestsIn.collectAsState()
        // "tip locked": the profile is shown blurred until the tip is paid
        val tipScreenLocked = remember(node, profile, heartsOut, heartsIn) { state.tipLockedBy(node, profile) }
        // a deleted profile gets the same blurred overlay
        val profileLocked = profile?.deleted == true || state.isDeletedPeer(node)
        // This is true for a tip lock or a deletion. Only profileLocked alone hides the block menu
        // and the action dock.
        val tipLocked = tipScreenLocked || profileLocked
        val meIsTip by state.superPromo.collectAsState()
        // 0 = public header photo, 1+ = album photos
        var currentPhotoIdx by remember(node) { mutableStateOf(0) }
        // TimelinePostMenuAction sets these loaders, the timeline viewer uses them, and closing
        // that viewer clears them.
        val tlAlbumLoadState = remember(node) { mutableStateOf<(suspend (String) -> ByteArray?)?>(null) }
        var tlAlbumLoad by tlAlbumLoadState
        val tlAlbumPhotoLoadState = remember(node) { mutableStateOf<(suspend (String) -> ByteArray?)?>(null) }
        var tlAlbumPhotoLoad by tlAlbumPhotoLoadState
        // This holds the id of the last album requested from this page. Tapping that locked album
        // again opens no new request dialog.
        var requestedAlbum by remember(node) { mutableStateOf<String?>(null) }
        val seenAlbums by state.seenAlbums.collectAsState()
        val tipViewer by state.superPromo.collectAsState()
        val spamReports by state.spamReports.collectAsState()
        var showSubs by remember(node) { mutableStateOf(false) }
        val timelineState = remember(node) { mutableStateOf(emptyList<ChatMsg>()) }
        var timeline by timelineState
        // The public timeline loads once per node, and again from pull-to-refresh.
        LaunchedEffect(node) { timeline = state.loadTimeline(node) }
        val timelineScope = rememberCoroutineScope()
        // the timeline section: 0 = public, 1 = private (only of a node I follow)
        val tlTab = remember(node) { mutableStateOf(0) }
        val following = state._following.collectAsState()
        // loadPrivateTimeline fills this list. It reruns when the tab or the set of followed nodes
        // changes.
        val privatePosts = remember(node) { mutableStateOf(emptyList<ChatMsg>()) }
        LaunchedEffect(node, tlTab.value, following.value) { loadPrivateTimeline(node, state, tlTab, following, privatePosts) }
        // This is the y offset of the timeline header inside the scrolling column. It stays null
        // until the header is laid out, and the deep-link effect below is keyed on it.
        val tlSectionY = remember(node) { mutableStateOf<Float?>(null) }
        val openPrivate by DeepLinks.openProfilePrivate.collectAsState()
        // A deep link naming this node switches to the private tab. The effect reruns once the
        // header position is known, so scrollToProfileSection gets the position whenever it is
        // available.
        LaunchedEffect(openPrivate, tlSectionY.value) {
            if (openPrivate == node) tlTab.value = 1
            scrollToProfileSection(node, ss, tlSectionY)
        }
        val photos = profile?.photos.orEmpty()
        // The pager keeps at least one page, so a profile with no photos still shows a single
        // empty page with tapping disabled.
        val photoPager = rememberPagerState(pageCount = { photos.size.coerceAtLeast(1) })
        // This holds an epoch-millisecond time. Gallery taps move it forward, and
        // autoScrollGallery receives it along with the photo count and profile holder.
        val galleryPauseUntil = remember(node) { mutableStateOf(0L) }
        LaunchedEffect(node, photos.size) { autoScrollGallery(photos.size, photoPager, galleryPauseUntil, profileState) }
        // Missing photos are loaded only on other people's profiles, and again when the photo
        // count changes.
        LaunchedEffect(node, photos.size) { if (!isMe) loadMissingPhotos(profileState, state, node) }
        val invitesIn by state.followInvitesIn.collectAsState()
        val requestsIn by state.followRequestsIn.collectAsState()
        val followers by state.followers.collectAsState()
        val invitesOut by state.followInvitesOut.collectAsState()

        // Pull-to-refresh keeps the current profile when the refresh fails or returns null. It
        // reloads the public albums only for others, since your own follow the myAlbums flow, and
        // always reloads the public timeline.
        TabRefreshBox(
            state,
            onRefresh = {
                runCatching { state.refreshProfile(node) }.getOrNull()?.let { profile = it }
                if (!isMe) pubAlbums = nonEmptyPublic(state.getAlbums(node))
                timeline = state.loadTimeline(node)
            },
        ) {
            Column(
                Modifier
                    .fillMaxSize()
                    .verticalScroll(ss),
            ) {
                // The photo gallery, exactly imgH high: the blur source for the top chips, matching
                // the overPhoto threshold above. A tap opens the photo in the viewer.
                HorizontalPager(
                    photoPager,
                    Modifier.fillMaxWidth().height(imgH).hazeSource(profileHaze).testTag("profileGallery"),
                ) { i ->
                    val ph = photos.getOrNull(i)
                    // Empty byte arrays are passed as null. A tap is allowed only on an existing
                    // photo; it pauses the gallery and opens the viewer at that photo's id.
                    BytesImage(
                        ph?.bytes?.takeIf { it.isNotEmpty() },
                        Modifier.fillMaxSize().clickable(ph != null) {
                            galleryPauseUntil.value = nowMillis() + GALLERY_SWIPE_PAUSE_MS
                            viewerProfileId = ph?.id
                        },
                    )
                }
                // The text column below the gallery, with 8 dp between its entries.
                Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Name and age are joined with ", ", as in "Ana, 29". With no age only the
                    // name shows, and with no profile the text is empty.
                    Text(
                        listOfNotNull(profile?.displayName, profile?.age?.toString()).joinToString(", "),
                        color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.Bold,
                    )
                    // This is blank only when the node is not in the nearby list.
                    lastSeen?.let { Text(it, color = PsColors.textSecondary) }
                    // A bio that is empty or only whitespace is not shown.
                    profile?.bio?.takeIf { it.isNotBlank() }?.let { Text(it, color = Color.White) }
                    // The peer's now-playing from its announce, with its art.
                    u?.announce?.nowPlaying?.let(::sanitizeNowPlaying)?.let { np -> ScrobblerLine(np, u.announce.nowPlayingUrl) }
                    // Only spam reports that target this node are handed to the panel.
                    SpamReportsPanel(state, node, spamReports.filter { it.target == node })
                    // own note about this contact; the pencil opens its editor
                    if (!isMe) {
                        // ProfileNoteSection returns a composable function, which is invoked right
                        // away. In the other branch, a tap copies the saved note into draftNote
                        // before editing starts, so the editor opens with the current text.
                        if (editingNote) ProfileNoteSection(draftNote, state, node, noteState, editingNoteState)()
                        else Row(
                            Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp))
                                .background(Color.White.copy(alpha = NOTE_BG_ALPHA))
                                .clickable { draftNote.value = note; editingNote = true }.padding(8.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // The note takes all the width the edit pencil leaves over.
                            Text(note, Modifier.weight(1f), color = Color.White)
                            Icon(Icons.Rounded.Edit, null, Modifier.size(NOTE_EDIT_DP.dp), tint = Amber)
                        }
                        // follow invites and requests of this node, and its place among my followers
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // These four checks are independent, so several buttons can show at
                            // once when the node is in several sets.
                            if (node in invitesIn) FollowInviteActions(state, node)
                            if (node in requestsIn) FollowerRequestActions(state, node)
                            if (node in followers) RevokeFollowerButton(state, node)
                            if (node in invitesOut) CancelFollowInviteButton(state, node)
                        }
                    }
                    // Public albums, less those AlbumVisibilityFilter hides; one not opened to this node (erotic,
                    // no grant) asks its owner for access.
                    val hidden = AlbumVisibilityFilter(
                        node, isMe, state.vip.collectAsState(), state.profiles.collectAsState(), state.seenAlbums.collectAsState(),
                    )
                    // Each tile is 110 dp square, and the row scrolls sideways when it is wider
                    // than the screen.
                    Row(Modifier.horizontalScroll(rememberScrollState()), Arrangement.spacedBy(4.dp)) {
                        pubAlbums.filterNot(hidden).forEach { alb ->
                            val locked = !isMe && alb.erotic && state.grantKey(node, alb.id) !in grantsIn
                            Box(Modifier.size(110.dp)) {
                                // An unlocked album opens the viewer. A locked album opens the
                                // request dialog unless it was already requested from this page,
                                // in which case the tap does nothing.
                                AlbumTile(alb, {
                                    if (!locked) viewPubAlbum = alb else if (requestedAlbum != alb.id) askAlbum = alb
                                }, { id -> if (isMe) state.loadMyAlbumPhoto(id) else state.loadAlbumPhoto(node, alb, id) })
                            }
                        }
                    }
                    // the timeline: public, and private for a node I follow; the header opens it whole
                    val priv = tlTab.value == 1
                    // The header reports its y offset every time it is placed, and the deep-link
                    // scroll uses that offset.
                    Row(
                        Modifier.onGloballyPositioned { tlSectionY.value = it.positionInParent().y },
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        TextButton({ tlTab.value = 0 }) {
                            Text(stringResource(Res.string.timeline_title), color = if (priv) Color.Gray else Amber)
                        }
                        // The private tab is offered only for nodes in the following set.
                        if (node in following.value) TextButton({ tlTab.value = 1 }) {
                            Text(stringResource(Res.string.follow_show_timeline), color = if (priv) Amber else Color.Gray)
                        }
                        Spacer(Modifier.weight(1f))
                        // The chevron opens the full timeline of whichever tab is selected.
                        IconButton({ if (priv) onShowPrivateTimeline(node) else onShowTimeline(node) }, Modifier.testTag("profileTimeline")) {
                            Icon(Icons.Rounded.ChevronRight, null, tint = Color.White)
                        }
                    }
                    // The menu action is built once per node. It is given state holders rather
                    // than values, so it can still set the viewer and its loaders later.
                    val onOpenMedia = remember(node) {
                        TimelinePostMenuAction(isMe, state, node, tlAlbumLoadState, tlAlbumPhotoLoadState, tlViewerState)
                    }
                    (if (priv) privatePosts.value else timeline).take(TIMELINE_PREVIEW).forEach { post ->
                        TimelinePostRow(
                            state, post, isMe,
                            DeletePostAction(priv, state, post, if (priv) privatePosts else timelineState),
                            onOpenMedia, !priv,
                        )
                    }
                    // room to scroll the last entries above the action dock
                    Spacer(Modifier.height(DOCK_CLEARANCE_DP.dp))
                }
            }
        }

        // This chip row is a later child of the box, so it floats above the scrolling column.
        Row(
            Modifier
                .fillMaxWidth()
                .padding(8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Over the photo the icons are white on a blurred chip; lower down they are black on
            // an amber chip.
            val fg = if (overPhoto) Color.White else Color.Black
            val ib = if (overPhoto) Modifier
                .size(36.dp)
                .clip(RoundedCornerShape(50))
                .hazeEffect(profileHaze)
            else Modifier
                .size(36.dp)
                .clip(RoundedCornerShape(50))
                .background(Amber)
            // same chip, red when the contact is blocked
            val ibDel = if (overPhoto) Modifier
                .size(36.dp)
                .clip(RoundedCornerShape(50))
                .hazeEffect(profileHaze)
            else Modifier
                .size(36.dp)
                .clip(RoundedCornerShape(50))
                .background(PsColors.danger)
            // The back chip is the only one shown on every profile.
            IconButton(onClick = onBack, Modifier.testTag("profileBack")) {
                Box(ib, contentAlignment = Alignment.Center) { Icon(Icons.Rounded.ChevronLeft, null, tint = fg) }
            }
            Spacer(Modifier.weight(1f))
            // my own profile shows a QR button
            if (isMe) IconButton({ showProfileQr = true }) {
                Box(ib, contentAlignment = Alignment.Center) {
                    Icon(
                        Icons.Rounded.QrCode2,
                        null,
                        tint = fg,
                        modifier = Modifier
                            .size(22.dp)
                            .clip(
                                RoundedCornerShape(4.dp)
                            )
                            .background(Color.White)
                            .padding(2.dp),
                    )
                }
            }
            if (isMe) IconButton(onEditProfile) {
                Box(ib, contentAlignment = Alignment.Center) { Icon(Icons.Rounded.Edit, null, tint = fg) }
            }
            // A filled amber star marks a favourite, and a tap toggles it.
            if (!isMe) IconButton({ state.toggleFavorite(node) }) {
                Box(ib, contentAlignment = Alignment.Center) {
                    Icon(
                        if (node in favorites) Icons.Rounded.Star else Icons.Rounded.StarBorder,
                        null,
                        tint = if (node in favorites) Amber else fg,
                    )
                }
            }
            // save to phone contacts
            val saveContact = rememberSaveContact(state, node)
            // The save-contact chip appears only when rememberSaveContact returns a function,
            // which is then called with null.
            if (!isMe && saveContact != null) {
                IconButton({ saveContact(null) }) {
                    Box(ib, contentAlignment = Alignment.Center) { Icon(Icons.Rounded.Add, null, tint = fg) }
                }
            }
            // The block control is hidden on your own profile and on deleted ones.
            if (!isMe && !profileLocked) {
                val isBlocked = node in blocked
                var banMenu by remember(node) { mutableStateOf(false) }
                // tap unbans a blocked contact, otherwise opens the block menu
                Box {
                    // A tap unbans a blocked contact immediately, without the menu; otherwise it
                    // opens the reasons menu.
                    IconButton({
                        if (isBlocked) state.unban(node) else banMenu = true
                    }) {
                        Box(if (isBlocked) ibDel else ib, contentAlignment = Alignment.Center) {
                            Icon(
                                Icons.Rounded.Block,
                                stringResource(Res.string.ban),
                                tint = if (isBlocked) Color.White else fg,
                            )
                        }
                    }
                    // The first item is a disabled title. Picking a reason closes the menu, bans
                    // the contact with that reason and leaves the profile.
                    DropdownMenu(
                        expanded = banMenu,
                        onDismissRequest = { banMenu = false },
                        shape = RoundedCornerShape(16.dp),
                        containerColor = Amber,
                    ) {
                        DropdownMenuItem(text = { Text(stringResource(Res.string.ban)) }, onClick = {}, enabled = false)
                        // The reason decides the block: spam and fake are reported to the peers nearby and the arbiter.
                        listOf(BlockReasons.HARASSING to Res.string.block_harassing, BlockReasons.SPAM to Res.string.block_spam,
                            BlockReasons.FAKE to Res.string.block_fake).forEach { (reason, label) ->
                            DropdownMenuItem(
                                text = { Text(stringResource(label)) },
                                leadingIcon = { Icon(blockReasonIcon(reason), null) },
                                onClick = { banMenu = false; state.ban(node, reason); onBack() })
                        }
                    }
                }
            }
        }

        // Other people's profiles get the dock unless they are locked. Your own profile shows a
        // call button, but only on platforms where callsSupported is true.
        if (!isMe) {
            // bottom floating action dock
            if (!profileLocked) {
                ProfileActionDock(
                    state,
                    node,
                    profile,
                    overPhoto,
                    u?.announce?.inMultichat == true,
                    locHidden,
                    showBoltTip,
                    { showBoltTip = it },
                    { showSubs = true },
                    onChat,
                )
            }
        } else if (callsSupported()) {
            // own page: video-call button, behind the Calls paywall
            Box(
                Modifier
                    .align(Alignment.BottomEnd)
                    .padding(16.dp)
                    .size(48.dp)
                    .clip(RoundedCornerShape(50))
                    .background(chipBg)
                    .clickable {
                        // Without the Calls feature, a tap opens the subscription modal instead of
                        // starting a multichat.
                        if (state.featureUnlocked(PaidFeature.Calls)) state.startMultichat()
                        else showSubs = true
                    },
                contentAlignment = Alignment.Center,
            ) {
                // The tint fades from amber to gray over 1,200 ms and back, without stopping.
                val camTint by rememberInfiniteTransition().animateColor(
                    Amber,
                    Color.Gray,
                    infiniteRepeatable(tween(1200), RepeatMode.Reverse),
                )
                Icon(Icons.Rounded.Videocam, null, Modifier.size(26.dp), tint = camTint)
            }
        }
        // The modal closes by setting showSubs back to false.
        if (showSubs) SubscriptionModal(state) {
            showSubs = false
        }

        // Likes are keyed as "node|id", the same format the two viewers below check.
        val likedMedia by state.likedMedia.collectAsState()
        // full-screen viewer over the profile photos
        viewerProfileId?.let { startId ->
            val gallery = (profile?.photos ?: emptyList()).map { ChatMedia(it.id, it) }
            // A start id with no photos to show is cleared during composition, so no viewer opens
            // on an empty list.
            if (gallery.isEmpty()) {
                viewerProfileId = null
            } else {
                // Liking is offered only on other people's profiles, where the null arguments are
                // replaced by the likedMedia check and toggleMediaLike.
                MediaViewer(
                    gallery, startId,
                    onClose = { viewerProfileId = null },
                    loadPhotoBytes = { id -> state.loadProfilePhoto(node, id) },
                    likedOf = if (isMe) null else ({ id -> "$node|$id" in likedMedia }),
                    onToggleLike = if (isMe) null else ({ id -> state.toggleMediaLike(node, id) }),
                )
            }
        }
        // business viewer: business photos plus product photos that carry bytes
        viewerBusinessId?.let { startId ->
            val biz = profile?.business
            // Example: with two business photos and three products whose photos are present,
            // missing and empty, the gallery holds the two photos plus the one product photo that
            // has bytes.
            val gallery = ((biz?.photos ?: emptyList()) + (biz?.products ?: emptyList()).mapNotNull { it.photo })
                .filter { it.bytes.isNotEmpty() }
                .map { ChatMedia(it.id, it) }
            // An empty business gallery clears its start id in the same way as the profile
            // gallery.
            if (gallery.isEmpty()) {
                viewerBusinessId = null
            } else {
                MediaViewer(gallery, startId, onClose = { viewerBusinessId = null })
            }
        }
        // Confirming sets requestedAlbum, so later taps on the same locked tile open no second
        // request.
        askAlbum?.let { alb ->
            AlertDialog(
                onDismissRequest = { askAlbum = null },
                confirmButton = {
                    TextButton(onClick = {
                        // The owner's chat gets the request ("id\nname"), answered there by its OK.
                        state.send(node, "${alb.id}\n${alb.name}", taxiSignal = MsgKinds.MSG_KIND_ALBUM_REQUEST)
                        requestedAlbum = alb.id
                        askAlbum = null
                    }) { Text(stringResource(Res.string.ok)) }
                },
                dismissButton = { TextButton(onClick = { askAlbum = null }) { Text(stringResource(Res.string.common_cancel)) } },
                title = { Text(alb.name) },
                text = { Text(stringResource(Res.string.album_locked)) },
            )
        }
        // The viewer opens at the album's first item. When someone else closes a hideAfterSeen
        // album, it is marked as seen.
        viewPubAlbum?.let { alb ->
            val media = alb.toChatMedia()
            MediaViewer(
                media, media.first().id,
                onClose = {
                    if (!isMe && alb.hideAfterSeen) state.markAlbumSeen(alb.id)
                    viewPubAlbum = null
                },
                loadVideoBytes = if (isMe) ({ id -> state.loadMyAlbumMedia(id) })
                else ({ id -> state.loadAlbumMedia(node, alb, id) }),
                loadPhotoBytes = if (isMe) ({ id -> state.loadMyAlbumPhoto(id) })
                else ({ id -> state.loadAlbumPhoto(node, alb, id) }),
                likedOf = if (isMe) null else ({ id -> "$node|$id" in likedMedia }),
                onToggleLike = if (isMe) null else ({ id -> state.toggleMediaLike(node, id) }),
            )
        }
        // The shared title is the profile's display name, or empty while no profile is loaded.
        if (showProfileQr) {
            ShareAppDialog(
                onClose = { showProfileQr = false },
                shareLink = profileWebLink(node),
                title = profile?.displayName ?: "",
                avatarBytes = profile?.avatarBytes,
            )
        }
        // Closing the viewer also clears both loaders, so the next timeline item starts without
        // any loader left over.
        tlViewer?.let { (media, startId) ->
            MediaViewer(
                media, startId,
                onClose = {
                    tlViewer = null
                    tlAlbumLoad = null
                    tlAlbumPhotoLoad = null
                },
                loadVideoBytes = tlAlbumLoad,
                loadPhotoBytes = tlAlbumPhotoLoad,
            )
        }
    }
}

/** A now-playing line: its art (ScrobblerArtLoader) or a note, and the track; a tap opens its link. */
@Composable
private fun ScrobblerLine(np: String, url: String?) {
    // Both values start from the caches, so a track seen before shows its link and art straight
    // away.
    val resolvedUrl = remember(np) { mutableStateOf(scrobblerUrlCache[np]) }
    val art = remember(np) { mutableStateOf(scrobblerArtCache[np]) }
    // loadScrobblerArt reruns whenever the track text or its link changes, writing to the two
    // holders.
    LaunchedEffect(np, url) { loadScrobblerArt(np, url, resolvedUrl, art) }
    // The line can be tapped only once a link has been resolved.
    Row(
        Modifier.padding(top = SCROBBLER_LINE_GAP_DP.dp).clip(RoundedCornerShape(SCROBBLER_RADIUS_DP.dp))
            .clickable(enabled = resolvedUrl.value != null) { resolvedUrl.value?.let(::openUrl) }.testTag("scrobbler"),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        val icon = Modifier.size(SCROBBLER_ICON_DP.dp).clip(RoundedCornerShape(SCROBBLER_RADIUS_DP.dp))
        // Without art, a music-note icon takes the same size and rounded clip.
        art.value?.let { Image(it, null, icon, contentScale = ContentScale.Crop) }
            ?: Icon(Icons.Rounded.MusicNote, null, icon, tint = Color.White)
        Text(np, Modifier.padding(start = 8.dp), color = Color.White)
    }
}
