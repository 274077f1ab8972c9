/*
 * Shows one business's profile and the tools around it: a square photo pager or a placeholder
 * icon, the business details, a floating action dock, and dialogs for sharing, QR scanning or
 * manual code entry, ticket results, subscriptions and an unverified-business warning. The profile
 * starts from the cached `profiles` map, then is replaced by `loadProfile` and then
 * `refreshProfile` when they succeed. Most UI flags are remembered per `node`, so opening another
 * business resets them. Scanned or typed codes go to `verifyTicketCode`, which either pairs
 * through a partner code or looks up a ticket order. It reports back through callbacks that set
 * this screen's result state.
 */
package org.quaveto.evritro.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.pager.VerticalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.rounded.QrCode
import androidx.compose.material.icons.rounded.QrCodeScanner
import androidx.compose.material.icons.rounded.Restaurant
import androidx.compose.material.icons.rounded.ShoppingCart
import androidx.compose.material.icons.rounded.Storefront
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.backhandler.BackHandler
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.dp
import coil3.compose.LocalPlatformContext
import dev.chrisbanes.haze.hazeSource
import dev.chrisbanes.haze.rememberHazeState
import org.jetbrains.compose.resources.stringResource
import org.jetbrains.compose.ui.tooling.preview.Preview
import org.quaveto.evritro.core.BusinessInfo
import org.quaveto.evritro.core.OrderEntry
import org.quaveto.evritro.core.PairResult
import org.quaveto.evritro.core.PartnerCodes
import org.quaveto.evritro.core.Photo
import org.quaveto.evritro.core.Product
import org.quaveto.evritro.core.Profile
import org.quaveto.evritro.core.StaffMember
import org.quaveto.evritro.core.profileWebLink
import org.quaveto.evritro.core.qrScanSupported
import org.quaveto.evritro.p2p.NearbyUser
import org.quaveto.evritro.ui.components.BusinessBadgeOverlay
import org.quaveto.evritro.ui.components.BusinessInfoBlock
import org.quaveto.evritro.ui.components.BusinessUnverifiedDialog
import org.quaveto.evritro.ui.components.BusinessUnverifiedSeen
import org.quaveto.evritro.ui.components.ChatMedia
import org.quaveto.evritro.ui.components.MediaViewer
import org.quaveto.evritro.ui.components.ProfileActionDock
import org.quaveto.evritro.ui.components.QrScanDialog
import org.quaveto.evritro.ui.components.SectionHeading
import org.quaveto.evritro.ui.components.ShareAppDialog
import org.quaveto.evritro.ui.components.SubscriptionModal
import org.quaveto.evritro.ui.components.TicketManualCodeDialog
import org.quaveto.evritro.ui.components.TicketVerifyResultDialog
import org.quaveto.evritro.ui.preview.PREVIEW_PEER_NODE
import org.quaveto.evritro.ui.preview.PsPreview
import org.quaveto.evritro.ui.theme.PsColors
import org.quaveto.evritro.vm.AppState
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.cart_added
import evritro.shared.generated.resources.partners_code_unknown
import evritro.shared.generated.resources.partners_pair_failed
import evritro.shared.generated.resources.partners_paired
import evritro.shared.generated.resources.profile_business_title
import evritro.shared.generated.resources.scan_product_hint
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/**
 * Empty space left under the content so its last items can scroll clear of `ProfileActionDock`,
 * which is drawn over the bottom of the column.
 */
private val DOCK_BOTTOM_SPACE = 80.dp

/**
 * `visit` identifies one visit to this profile; a non-blank value lets a dismissed unverified
 * warning stay dismissed for that visit. `onCart` receives this screen's `node`.
 */
@Composable
fun BusinessProfileScreen(
    state: AppState,
    node: String,
    onBack: () -> Unit,
    onChat: (String) -> Unit,
    onCart: (String) -> Unit = {},
    onOpenProfile: (String) -> Unit = {},
    visit: String = "",
    onOpenStaff: (StaffMember) -> Unit = {},
) {
    // Always enabled, so system back behaves the same as the top-left arrow button.
    BackHandler(enabled = true) { onBack() }
    val profiles by state.profiles.collectAsState()
    // Seeded from the cached entry once per `node`; later changes to `profiles` do not update it,
    // so only the effect below replaces it.
    var profile by remember(node) { mutableStateOf(profiles[node]) }
    LaunchedEffect(node) {
        // A load that throws or returns null keeps the current value. The refresh then overwrites
        // it only when it returns a non-null profile without throwing.
        profile = runCatching { state.loadProfile(node) }.getOrNull() ?: profile
        runCatching { state.refreshProfile(node) }.getOrNull()
            ?.let { profile = it }
    }
    val business = profile?.business
    // Photos with empty bytes are dropped, so neither the pager nor the gallery gets an empty
    // page.
    val photos = (business?.photos ?: emptyList()).filter { it.bytes.isNotEmpty() }
    // Only the digits are kept, e.g. "123 45 678" becomes "12345678".
    val ico = business?.ico?.filter { it.isDigit() }.orEmpty()
    val verifiedMap by state.businessVerified.collectAsState()
    // A blank `ico` counts as unverified. Otherwise this is null until `businessVerified` holds an
    // entry for the number.
    val verified = if (ico.isBlank()) false else verifiedMap[ico]
    // Runs again whenever the digit string changes; blank numbers are never sent for verification.
    LaunchedEffect(ico) {
        if (ico.isNotBlank()) state.verifyBusiness(ico)
    }
    // Starts as already shown when this visit was recorded as seen, so the warning is not repeated
    // for that visit. A blank `visit` always starts as not shown.
    var unverifiedShown by remember(node, visit) {
        mutableStateOf(
            visit.isNotBlank() &&
                BusinessUnverifiedSeen.visits.contains(visit),
        )
    }
    // The state object itself is kept because the photo page sets it on a tap; `viewerId` is the
    // photo id to open, or null.
    val viewerIdState = remember(node) { mutableStateOf<String?>(null) }
    var viewerId by viewerIdState
    // The scroll position is saved per business under its own key.
    val scroll = rememberSavedScrollState("business.$node")
    val isMe = state.isMe(node)
    val nearby by state.nearby.collectAsState()
    // Only other users' profiles can hide location, and only when their nearby announcement sets
    // `hideLoc`; a node that is not nearby counts as not hidden.
    val locHidden = !isMe && (nearby.firstOrNull { it.announce.nodeId == node }
        ?.announce?.hideLoc == true)
    var showBoltTip by remember(node) { mutableStateOf(false) }
    var showBusinessQr by remember(node) { mutableStateOf(false) }
    var showQrScan by remember(node) { mutableStateOf(false) }
    var manualEntry by remember(node) { mutableStateOf(false) }
    var scanResult by remember(node) { mutableStateOf<OrderEntry?>(null) }
    var scanBuyerName by remember(node) { mutableStateOf<String?>(null) }
    var showScanResult by remember(node) { mutableStateOf(false) }
    var showSubs by remember(node) { mutableStateOf(false) }
    // Scope tied to this composition; dialog callbacks use it to run the suspending
    // `verifyTicketCode`.
    val scanScope = rememberCoroutineScope()
    // Any scroll hides the bolt tip; the effect restarts each time scrolling starts or stops.
    LaunchedEffect(scroll.isScrollInProgress) {
        if (scroll.isScrollInProgress) showBoltTip = false
    }
    BoxWithConstraints(
        Modifier
            .fillMaxSize()
            .background(Color.Black),
    ) {
        // The photo box has aspect ratio 1, so its height equals the available width.
        val photoHeight = maxWidth
        val density = LocalDensity.current
        // The dock shows its actions while less than 85% of the photo has scrolled away, e.g. a
        // 400 px photo keeps them until the offset reaches 340 px.
        val overPhoto = scroll.value < with(density) { photoHeight.toPx() * 0.85f }
        val photoHaze = rememberHazeState()
        Column(
            Modifier
                .fillMaxSize()
                .verticalScroll(scroll)
                .touchDragScroll(scroll),
        ) {
            Box(
                Modifier
                    .fillMaxWidth()
                    .aspectRatio(1f)
                    .background(PsColors.surfaceDark),
            ) {
                // The placeholder is still a haze source, so the badge overlay has something to
                // blur when there are no photos.
                if (photos.isEmpty()) {
                    Box(
                        Modifier.fillMaxSize().hazeSource(photoHaze),
                        contentAlignment = Alignment.Center,
                    ) {
                        Icon(
                            if (business?.food == true) Icons.Rounded.Restaurant else Icons.Rounded.Storefront,
                            null,
                            Modifier.size(64.dp),
                            Color.Gray,
                        )
                    }
                } else {
                    val pager = rememberPagerState { photos.size }
                    VerticalPager(
                        state = pager,
                        Modifier.fillMaxSize().hazeSource(photoHaze).touchDragScroll(pager),
                    ) { page ->
                        // The page (the photo, a tap opens it in the viewer) is BusinessProfilePhotoPage's.
                        BusinessProfilePhotoPage(photos, viewerIdState)(this, page)
                    }
                }
                // Declared after the photo content so it draws on top of it and blurs it through
                // `photoHaze`.
                BusinessBadgeOverlay(state, node, photoHaze, verified)
                IconButton(
                    onBack,
                    Modifier.align(Alignment.TopStart).statusBarsPadding().padding(8.dp),
                ) {
                    Icon(Icons.AutoMirrored.Rounded.ArrowBack, null, tint = Color.White)
                }
                // End paddings of 8, 56 and 104 dp set the three top-right buttons 48 dp apart,
                // which is the Material icon button size.
                IconButton(
                    { showBusinessQr = true },
                    Modifier.align(Alignment.TopEnd).statusBarsPadding().padding(top = 8.dp, end = 56.dp),
                ) {
                    Icon(Icons.Rounded.QrCode, null, tint = Color.White)
                }
                IconButton(
                    {
                        // Devices without QR scanning get the manual code dialog instead.
                        if (qrScanSupported()) showQrScan = true else manualEntry = true
                    },
                    Modifier.align(Alignment.TopEnd).statusBarsPadding().padding(top = 8.dp, end = 104.dp),
                ) {
                    Icon(Icons.Rounded.QrCodeScanner, null, tint = Color.White)
                }
                IconButton(
                    { onCart(node) },
                    Modifier.align(Alignment.TopEnd).statusBarsPadding().padding(8.dp),
                ) {
                    Icon(Icons.Rounded.ShoppingCart, null, tint = Color.White)
                }
            }
            Column(Modifier.padding(16.dp)) {
                // Uses the business name if it is not blank, then the profile's display name, then
                // "…" while nothing has loaded.
                val displayName = business?.name?.takeIf { it.isNotBlank() }
                    ?: profile?.displayName ?: "…"
                Text(
                    displayName,
                    color = Color.White,
                    fontSize = 26.sp,
                    fontWeight = FontWeight.Bold,
                )
                Spacer(Modifier.height(4.dp))
                // Business details appear only once the profile carries a business.
                if (business != null) {
                    SectionHeading(stringResource(Res.string.profile_business_title))
                    // Adding a product puts its id into this node's cart and confirms with a
                    // toast.
                    BusinessInfoBlock(
                        business,
                        onPhotoClick = { id -> viewerId = id },
                        onAddToCart = { pr ->
                            state.addToCart(node, pr.id)
                            AppToast.show(Res.string.cart_added)
                        },
                        onStaffClick = { sm -> onOpenStaff(sm) },
                    )
                }
                Spacer(Modifier.height(DOCK_BOTTOM_SPACE))
            }
        }
        // Drawn after the scrolling column, so it floats above the content.
        ProfileActionDock(
            state = state,
            node = node,
            profile = profile,
            actionsVisible = overPhoto,
            peerInMultichat = nearby.firstOrNull { it.announce.nodeId == node }
                ?.announce?.inMultichat == true,
            locHidden = locHidden,
            showBoltTip = showBoltTip,
            onBoltTipChange = { showBoltTip = it },
            onShowSubs = { showSubs = true },
            onChat = onChat,
            toBusiness = true,
        )
        if (showSubs) {
            SubscriptionModal(state = state) { showSubs = false }
        }
        // A blank number counts as checked because its verified state is known at once; otherwise
        // the warning waits for a result.
        val checked = ico.isBlank() || verifiedMap.containsKey(ico)
        // The warning appears on other users' profiles only, and only after a negative result,
        // until it is dismissed.
        if (!isMe && checked && verified == false && !unverifiedShown) {
            // Dismissing records the visit so a new composition for the same visit does not show
            // the warning again.
            BusinessUnverifiedDialog(onDismiss = {
                unverifiedShown = true
                if (visit.isNotBlank()) {
                    BusinessUnverifiedSeen.visits.add(visit)
                }
            })
        }
    }
    // The viewer pages through business photos followed by product photos with bytes. If that list
    // is empty, the request is cleared instead of opening an empty viewer.
    viewerId?.let { startId ->
        val gallery = (photos + (business?.products ?: emptyList()).mapNotNull { it.photo }
            .filter { it.bytes.isNotEmpty() })
            .map { ChatMedia(it.id, it) }
        if (gallery.isNotEmpty()) MediaViewer(gallery, startId, onClose = { viewerId = null })
        else viewerId = null
    }
    if (showBusinessQr) {
        // The dialog shares a web link to this profile, with the business name and cover bytes
        // when present.
        val shareText = profileWebLink(node)
        ShareAppDialog(
            onDismiss = { showBusinessQr = false },
            inviteText = shareText,
            inName = business?.name ?: "",
            avatar = business?.cover?.bytes,
        )
    }
    // The scanner closes before verification starts, so the result dialog is not stacked on it.
    if (showQrScan) {
        QrScanDialog(
            onDismiss = { showQrScan = false },
            onScanned = { code ->
                showQrScan = false
                scanScope.launch {
                    // `profiles` is passed as a lambda, so the buyer lookup reads the collected
                    // map when the result arrives, not when the scan started.
                    verifyTicketCode(
                        state,
                        { profiles },
                        onBuyerName = { scanBuyerName = it },
                        onScanResult = { scanResult = it },
                        onShowScanResult = { showScanResult = it },
                        raw = code,
                    )
                }
            },
            hint = stringResource(Res.string.scan_product_hint),
        )
    }
    // Typed codes take the same path as scanned ones.
    if (manualEntry) {
        TicketManualCodeDialog(
            onDismiss = { manualEntry = false },
            onSubmit = { code ->
                manualEntry = false
                scanScope.launch {
                    verifyTicketCode(
                        state,
                        { profiles },
                        onBuyerName = { scanBuyerName = it },
                        onScanResult = { scanResult = it },
                        onShowScanResult = { showScanResult = it },
                        raw = code,
                    )
                }
            },
        )
    }
    // `scanResult` may be null, which the result dialog receives for a code with no matching
    // order.
    if (showScanResult) {
        TicketVerifyResultDialog(
            entry = scanResult,
            buyerName = scanBuyerName,
            onDismiss = { showScanResult = false },
        )
    }
}

// Partner codes pair the device; anything else is treated as a ticket order id.
private suspend fun verifyTicketCode(
    state: AppState,
    profiles: () -> Map<String, Profile>,
    onBuyerName: (String?) -> Unit,
    onScanResult: (OrderEntry?) -> Unit,
    onShowScanResult: (Boolean) -> Unit,
    raw: String,
) {
    // A code either parser recognises is handled only as pairing: the outcome is shown as a toast
    // and ticket lookup is skipped.
    if (PartnerCodes.cliCode(raw) != null || PartnerCodes.referralCode(raw) != null) {
        when (state.pairFromCode(raw)) {
            PairResult.CLI_PAIRED,
            PairResult.REFERRAL_PAIRED ->
                AppToast.show(Res.string.partners_paired)
            PairResult.FAILED ->
                AppToast.show(Res.string.partners_pair_failed)
            PairResult.UNKNOWN ->
                AppToast.show(Res.string.partners_code_unknown)
        }
        return
    }
    // Trim before removing the prefix so leading whitespace cannot hide it, then keep only the
    // first line. For example, " evritro-ticket:abc123\nx " gives "abc123". Empty input gives an
    // empty id rather than throwing.
    val orderId = raw.trim().removePrefix("evritro-ticket:").lineSequence().first().trim()
    // A null result means no matching order was found.
    val entry = state.verifyTicketOrder(orderId)
    // The buyer is named by the sender's non-blank display name, falling back to the first 10
    // characters of the sender id; there is no name when no order was found.
    onBuyerName(entry?.let { e ->
        profiles()[e.msg.from]?.displayName?.takeIf { it.isNotBlank() } ?: e.msg.from.take(10)
    })
    // Name and entry are set before the dialog flag, so the dialog opens with both values.
    onScanResult(entry)
    onShowScanResult(true)
}

/**
 * Preview with a sample peer node and no-op back and chat callbacks.
 */
@Preview
@Composable
private fun BusinessProfileScreenPreview() = PsPreview { state ->
    BusinessProfileScreen(state, PREVIEW_PEER_NODE, {}, {})
}
