package org.quaveto.evritro.ui

import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.backhandler.BackHandler
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.layer.drawLayer
import androidx.compose.ui.graphics.rememberGraphicsLayer
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.platform.testTag
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.exit_prompt_background
import evritro.shared.generated.resources.exit_prompt_quit
import org.jetbrains.compose.resources.stringResource
import org.quaveto.evritro.core.AppExitHost
import org.quaveto.evritro.core.DeepLinks
import org.quaveto.evritro.core.PaymentReturn
import org.quaveto.evritro.core.SharedToPublic
import org.quaveto.evritro.ui.components.CliApprovalDialog
import org.quaveto.evritro.ui.components.StartupDialog
import org.quaveto.evritro.ui.components.StartupDialogQueue
import org.quaveto.evritro.ui.components.WhatsNewContent
import org.quaveto.evritro.core.isMeteredConnection
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import org.quaveto.evritro.ui.components.MissedSummaryLayer
import org.quaveto.evritro.ui.components.StaffCardScreen
import org.quaveto.evritro.ui.components.TaxiRatingAsk
import org.quaveto.evritro.ui.components.NotificationStack
import org.quaveto.evritro.ui.components.ShareDestinationDialog
import org.quaveto.evritro.ui.components.SosFab
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.unit.dp
import org.quaveto.evritro.ui.components.ReportProblemOverlay
import org.quaveto.evritro.ui.components.TakeoverAskDialog
import org.quaveto.evritro.ui.components.TermsDialog
import org.quaveto.evritro.ui.components.rememberNowTick
import org.quaveto.evritro.ui.components.uiNowTick
import org.quaveto.evritro.ui.components.ScrollingTabs
import org.quaveto.evritro.ui.components.SegmentIconTabs
import org.quaveto.evritro.ui.components.SegmentTab
import org.quaveto.evritro.ui.theme.PsColors
import org.quaveto.evritro.vm.AppState
import org.quaveto.evritro.vm.closeWhatsNew

// ---- navigation helpers called by the collectors and PopNav pieces ----

internal fun readStack(stack: MutableState<List<Nav>>): List<Nav> = stack.value

internal fun setStack(stack: MutableState<List<Nav>>, value: List<Nav>) {
    stack.value = value
}

/** Pushes [nav]; an entry for the same target already on the stack is dropped first (see sameTargetAs). */
internal fun pushNav(stack: MutableState<List<Nav>>, nav: Nav) {
    stack.value = stack.value.filterNot { it.sameTargetAs(nav) } + nav
}

/**
 * Removes the top entry. A profile opened from a grid tile shrinks back into that tile, so its
 * origin is handed to the grow-back animation; any other pop clears the animation state.
 */
internal fun pop(
    stack: MutableState<List<Nav>>,
    state: AppState,
    growBack: MutableState<Boolean>,
    growTile: MutableState<Rect?>,
    growBlur: MutableState<Boolean>,
    growPhoto: MutableState<ByteArray?>,
) {
    val top = stack.value.lastOrNull() ?: return
    stack.value = stack.value.dropLast(1)
    val origin = (top as? Nav.Profile)?.origin
    growBack.value = origin != null
    growTile.value = origin
    growBlur.value = false
    if (origin == null) growPhoto.value = null
}

internal fun readTabs(currentTabs: State<List<Tab>>): List<Tab> = currentTabs.value

internal fun getTab(tab: MutableState<Tab>): Tab = tab.value

internal fun setTab(tab: MutableState<Tab>, value: Tab) {
    tab.value = value
}

internal fun getIncomingSub(incomingSub: MutableState<IncomingSub>): IncomingSub = incomingSub.value

internal fun setIncomingSub(incomingSub: MutableState<IncomingSub>, value: IncomingSub) {
    incomingSub.value = value
}

/** Shows the Incoming tab at [sub], with no pushed screen over it. */
internal fun openIncomingSub(stack: MutableState<List<Nav>>, tab: MutableState<Tab>, incomingSub: MutableState<IncomingSub>, sub: IncomingSub) {
    setStack(stack, emptyList())
    setTab(tab, Tab.Incoming)
    setIncomingSub(incomingSub, sub)
}

internal fun setModalReturn(modalReturn: MutableState<Pair<Tab, IncomingSub?>?>, value: Pair<Tab, IncomingSub?>?) {
    modalReturn.value = value
}

internal fun setModalTab(modalTab: MutableState<Tab?>, value: Tab?) {
    modalTab.value = value
}

internal fun setPublicSub(publicSub: MutableState<Int>, value: Int) {
    publicSub.value = value
}

internal fun setShareIncoming(shareIncoming: MutableState<SharedToPublic?>, value: SharedToPublic?) {
    shareIncoming.value = value
}

// ---- the shell ----

@Composable
fun PSiprApp(state: AppState, windowBorder: Boolean) {
    val tab = remember { mutableStateOf(Tab.Nearby) }
    val stack = remember { mutableStateOf<List<Nav>>(emptyList()) }
    val modalTab = remember { mutableStateOf<Tab?>(null) }
    val modalReturn = remember { mutableStateOf<Pair<Tab, IncomingSub?>?>(null) }
    val shareIncoming = remember { mutableStateOf<SharedToPublic?>(null) }

    val favoritesSub = remember { mutableStateOf(FavoritesSub.entries.first()) }
    val incomingSub = remember { mutableStateOf(IncomingSub.entries.first()) }
    val publicSub = remember { mutableIntStateOf(0) }
    val publicChatSub = remember { mutableIntStateOf(0) }
    val publicChatSubCount = remember { mutableIntStateOf(0) }
    val poisSub = remember { mutableIntStateOf(0) }
    val guidesSub = remember { mutableIntStateOf(0) }
    val ordersSub = remember { mutableIntStateOf(0) }
    val taxiSub = remember { mutableIntStateOf(0) }
    val workSub = remember { mutableIntStateOf(0) }
    val videoChatsSub = remember { mutableIntStateOf(0) }
    val videoChatsSubCount = remember { mutableIntStateOf(0) }

    val growBack = remember { mutableStateOf(false) }
    val growTile = remember { mutableStateOf<Rect?>(null) }
    val growBlur = remember { mutableStateOf(false) }
    val growPhoto = remember { mutableStateOf<ByteArray?>(null) }

    val localReady = state.localReady.collectAsState()
    val bootReady = remember { derivedStateOf { localReady.value } }

    // The order and hidden set the user saved (AppState holds the defaults while nothing is saved).
    val tabOrder = state.tabOrder.collectAsState()
    val hiddenTabs = state.hiddenTabs.collectAsState()
    val currentTabs = remember {
        derivedStateOf { visibleTabs(promo = false, order = tabOrder.value, hidden = hiddenTabs.value) }
    }
    // A tab that left the bar gives way to Nearby, which is always shown.
    if (tab.value !in currentTabs.value) tab.value = Tab.Nearby

    LaunchedEffect(Unit) { DeepLinks.openProfile.collect(PSiprApp12Collector(stack)) }
    LaunchedEffect(Unit) { DeepLinks.openProfileModal.collect(PSiprApp13Collector(stack)) }
    LaunchedEffect(Unit) { DeepLinks.openMyProfile.collect(PSiprApp16Collector(state, stack)) }
    LaunchedEffect(Unit) { DeepLinks.openInterests.collect(PSiprApp17Collector(currentTabs, stack, tab, incomingSub)) }
    LaunchedEffect(Unit) { DeepLinks.openVisitors.collect(PSiprApp18Collector(currentTabs, stack, tab, incomingSub)) }
    LaunchedEffect(Unit) { DeepLinks.openLikes.collect(PSiprApp19Collector(currentTabs, stack, tab, incomingSub)) }
    LaunchedEffect(Unit) { DeepLinks.openFollowReq.collect(FavoritesTabCollector(currentTabs, stack, tab, favoritesSub)) }
    LaunchedEffect(Unit) {
        DeepLinks.openJob.collect(PSiprApp20Collector(currentTabs, tab, incomingSub, modalReturn, stack, modalTab))
    }
    LaunchedEffect(Unit) {
        DeepLinks.openGroupMsg.collect(
            PSiprApp21Collector(currentTabs, tab, incomingSub, modalReturn, stack, publicSub, modalTab)
        )
    }
    LaunchedEffect(Unit) { DeepLinks.startCall.collect(PSiprApp22Collector(state, stack)) }
    LaunchedEffect(Unit) { DeepLinks.shareIncoming.collect(PSiprApp24Collector(shareIncoming)) }
    LaunchedEffect(Unit) { DeepLinks.referralCode.collect(PSiprApp26Collector(state)) }
    LaunchedEffect(Unit) { DeepLinks.openProfilePrivate.collect(PSiprApp27Collector(stack)) }
    LaunchedEffect(Unit) { DeepLinks.openChat.collect(PSiprApp14Collector(stack)) }
    LaunchedEffect(Unit) { DeepLinks.openChatModal.collect(PSiprApp15Collector(stack)) }
    LaunchedEffect(Unit) { DeepLinks.openAlbums.collect(AlbumsCollector(currentTabs, stack, tab)) }
    LaunchedEffect(Unit) { DeepLinks.openPublic.collect(PublicDeepLinkCollector(currentTabs, stack, tab, publicSub)) }
    LaunchedEffect(Unit) { DeepLinks.openPublicModal.collect(PublicModalCollector(currentTabs, stack, tab, modalTab)) }
    // Returns from a payment page (openAppLink): the paid certificates, a thanks post, a promotion.
    LaunchedEffect(Unit) { PaymentReturn.paid.collect(PaidFeatureCollector(state)) }
    LaunchedEffect(Unit) { PaymentReturn.donated.collect(DonatedCollector(state)) }
    LaunchedEffect(Unit) { PaymentReturn.promoted.collect(PromotedCollector(state)) }
    // The screens' shared clock (timeAgo, the Taxi and Work lists) moves with the ticking now.
    val nowTick = rememberNowTick()
    LaunchedEffect(nowTick) { uiNowTick.value = nowTick }
    // Opening Incoming marks hearts and likes as seen; its screens keep the old boundary for their "new" marks.
    LaunchedEffect(tab.value) { MarkIncomingSeen(state, tab) }

    val renderer = remember(state, windowBorder) {
        TabContentRenderer(
            state, windowBorder, stack, growBack, growTile, growBlur, growPhoto, bootReady,
            favoritesSub, incomingSub, publicSub, publicChatSub, publicChatSubCount,
            poisSub, guidesSub, ordersSub, taxiSub, workSub, videoChatsSub, videoChatsSubCount,
        )
    }
    val adult by state.adult.collectAsState()
    val termsAccepted by state.termsAccepted.collectAsState()
    val gatesPassed = adult == true && termsAccepted
    val back = { pop(stack, state, growBack, growTile, growBlur, growPhoto) }
    val top = stack.value.lastOrNull()
    // Back on a tab a link opened modally returns to the tab (and Incoming sub-tab) it was opened from.
    BackHandler(enabled = top == null && modalTab.value != null) {
        modalReturn.value?.let { (t, sub) -> setTab(tab, t); sub?.let { incomingSub.value = it } }
        setModalReturn(modalReturn, null)
        setModalTab(modalTab, null)
    }

    // What the shell draws is recorded, so a problem report can attach a screenshot of it.
    val shot = rememberGraphicsLayer()
    Box(Modifier.fillMaxSize().background(PsColors.frame).drawWithContent {
        shot.record { this@drawWithContent.drawContent() }
        drawLayer(shot)
    }) {
        if (top == null) {
            Column(Modifier.fillMaxSize()) {
                val shown = currentTabs.value
                ScrollingTabs(
                    tabs = shown.map { SegmentTab(it.icon, it.label) },
                    selected = shown.indexOf(tab.value),
                    modifier = Modifier.fillMaxWidth().testTag("tabBar"),
                ) { i ->
                    setStack(stack, emptyList())
                    modalTab.value = null
                    setTab(tab, shown[i])
                }
                Box(Modifier.fillMaxSize()) {
                    AnimatedContent(targetState = tab.value, label = "tab") { t ->
                        renderer(this, t)
                    }
                }
            }
        } else {
            NavScreen(top, state, stack, back)
        }
        // Pending notifications (chats, hearts, likes, visits, mentions, follow requests) over the shell's bottom.
        Box(Modifier.align(Alignment.BottomCenter)) {
            NotificationStack(
                state,
                onOpenChat = { peer -> pushNav(stack, Nav.Chat(peer)) },
                onOpenSub = { sub -> openIncomingSub(stack, tab, incomingSub, sub) },
            )
        }
        // A share handed in: the picker sends it to the wall, the private timeline or a chat.
        shareIncoming.value?.let { ShareDestinationDialog(state, it) { setShareIncoming(shareIncoming, null) } }
        // The bug fab and its report form; the context sent is the page shown.
        if (gatesPassed) {
            ReportProblemOverlay(
                state,
                contextLabel = { top?.let { it::class.simpleName } ?: tab.value.name },
                // The overlay hides itself first; the shot is taken once a frame without it was drawn.
                capture = { withFrameNanos { }; withFrameNanos { }; shot.toImageBitmap() },
            )
        }
        // A toast (AppToast.show / error) over the top of the shell until it times out.
        val toast by AppToast.message.collectAsState()
        val toastError by AppToast.isError.collectAsState()
        toast?.let { res ->
            LaunchedEffect(res) { delay(TOAST_MS); AppToast.message.value = null }
            Box(
                Modifier.align(Alignment.TopCenter).padding(top = 48.dp).clip(RoundedCornerShape(12.dp))
                    .background(if (toastError) PsColors.danger else PsColors.surface)
                    .padding(horizontal = 16.dp, vertical = 10.dp).testTag("appToast"),
            ) { Text(stringResource(res), color = Color.White) }
        }
        LinkLayers()
        // The 18+ gate covers everything until a birth date shows the user is an adult.
        if (adult != true) {
            Box(Modifier.fillMaxSize().testTag("ageGate")) {
                AgeGate(underage = adult == false, onConfirm = { y, m, d -> state.confirmBirthDate(y, m, d) })
            }
        }
    }
    // The terms block the app (no close, no dismiss) until accepted, once the age gate passed.
    if (adult == true && !termsAccepted) TermsDialog(onAccept = { state.acceptTerms() }, onClose = {})
    // Once through the gates the startup dialogs come one at a time, the highest wanted first (the desktop
    // reports no metered network): what's new, then the summary of what was missed while away; then a
    // device's takeover question and a paired CLI's ask for approval.
    val dialogQueue = remember { StartupDialogQueue() }
    val whatsNew by state._whatsNew.collectAsState()
    LaunchedEffect(gatesPassed, whatsNew) {
        delay(StartupQueueTiming.SETTLE_MS)
        setMeteredWarningWanted(dialogQueue, gatesPassed && isMeteredConnection() == true)
        setChangelogWanted(dialogQueue, gatesPassed && whatsNew != null)
        dialogQueue[StartupDialog.MISSED] = gatesPassed
    }
    val startup by dialogQueue.current.collectAsState()
    if (startup == StartupDialog.CHANGELOG) whatsNew?.let { notes ->
        Dialog({}, DialogProperties(usePlatformDefaultWidth = false)) {
            SplashIntroBox(SplashIntro.Crossfade) { WhatsNewContent(notes) { state.closeWhatsNew() } }
        }
    }
    MissedSummaryLayer(
        state, visible = startup == StartupDialog.MISSED,
        onOpen = { kind, item -> missedHandler(currentTabs.value, state, tab, incomingSub, stack)(kind, item) },
    )
    // First run: with no profile of one's own yet, the start chooser (new profile opens the editor).
    val loaded by state.localLoaded.collectAsState()
    val myProfile by state.myProfile.collectAsState()
    val chooserDone = remember { mutableStateOf(false) }
    if (gatesPassed && loaded && !state.isComplete(myProfile) && !chooserDone.value) {
        StartChooser(state, onNewProfile = { pushNav(stack, Nav.EditProfile) }, onDone = { chooserDone.value = true })
    }
    val takeoverAsk by state.takeoverAsk.collectAsState()
    takeoverAsk?.takeIf { gatesPassed }?.let { ask -> TakeoverAskDialog(ask) { mode -> state.answerTakeover(mode) } }
    val cliAsk by state.cliApprovalAsk.collectAsState()
    cliAsk?.takeIf { gatesPassed }?.let { ask ->
        CliApprovalDialog(ask, onApprove = { code -> state.answerCliApproval(code) }, onDismiss = { state.answerCliApproval(null) })
    }
    // A finished ride asks for stars; a venue in range asks whether one is there.
    // The venue check-in is asked of a user who has the Places tab in the bar.
    if (gatesPassed) { TaxiRatingAsk(state); if (Tab.Pois in currentTabs.value) PoiCheckInAsk(state) }

    // The exit prompt: the title bar's close asks whether to quit or keep running in the tray.
    val exitPrompt = remember { mutableStateOf(false) }
    DisposableEffect(Unit) {
        AppExitHost.requestPrompt = { if (AppExitHost.canPrompt) exitPrompt.value = true else AppExitHost.exitApp() }
        onDispose { AppExitHost.requestPrompt = null }
    }
    if (exitPrompt.value) {
        AlertDialog(
            onDismissRequest = { exitPrompt.value = false },
            confirmButton = {
                TextButton({ exitPrompt.value = false; AppExitHost.exitApp() }) { Text(stringResource(Res.string.exit_prompt_quit)) }
            },
            dismissButton = {
                TextButton({ exitPrompt.value = false; AppExitHost.toBackground?.invoke() }) {
                    Text(stringResource(Res.string.exit_prompt_background))
                }
            },
        )
    }
}

/** How long a toast stays shown. */
private const val TOAST_MS = 3_000L

/** The screen of a pushed [Nav] entry. */
@Composable
private fun NavScreen(top: Nav, state: AppState, stack: MutableState<List<Nav>>, back: () -> Unit) {
    Box(Modifier.fillMaxSize().testTag("nav_${top::class.simpleName}")) {
        when (top) {
            is Nav.EditProfile -> EditProfileScreen(state, onBack = back, onOpenStaff = { m -> pushNav(stack, Nav.Staff(m)) })
            is Nav.TabsConfig -> TabsConfigScreen(state, onBack = back)
            is Nav.Cart -> CartScreen(state, top.node, onBack = back)
            is Nav.Profile -> ProfileScreen(
                state, top.node, onBack = back, onChat = { id -> pushNav(stack, Nav.Chat(id)) },
                onEditProfile = { pushNav(stack, Nav.EditProfile) },
                onShowTimeline = { id -> pushNav(stack, Nav.Timeline(id)) },
                onShowPrivateTimeline = { id -> pushNav(stack, Nav.Timeline(id, privateTl = true)) },
                siblings = top.siblings, onOpenProfile = { id -> pushNav(stack, Nav.Profile(id)) },
                onOpenStaff = { m -> pushNav(stack, Nav.Staff(m)) }, announceVisit = !top.noVisit,
            )
            is Nav.Timeline -> TimelineHistoryScreen(state, top.node, onBack = back, privateTl = top.privateTl)
            is Nav.Chat -> ChatScreen(state, top.node, back, { pushNav(stack, Nav.Profile(it)) }, { pushNav(stack, Nav.Cart(it)) })
            is Nav.Business -> BusinessProfileScreen(
                state, top.node, onBack = back, onChat = { id -> pushNav(stack, Nav.Chat(id)) },
                onCart = { id -> pushNav(stack, Nav.Cart(id)) }, onOpenProfile = { id -> pushNav(stack, Nav.Profile(id)) },
                visit = top.visit, onOpenStaff = { m -> pushNav(stack, Nav.Staff(m)) },
            )
            is Nav.Staff -> StaffCardScreen(state, top.member, onBack = back, onOpenProfile = { pushNav(stack, Nav.Profile(top.member.node)) }, onChat = { id -> pushNav(stack, Nav.Chat(id)) })
            else -> ComingSoonScreen()
        }
    }
}

/** The page of tab [t]. */
@Composable
internal fun TabPageContent(
    t: Tab,
    state: AppState,
    windowBorder: Boolean,
    stack: MutableState<List<Nav>>,
    growBack: MutableState<Boolean>,
    growTile: MutableState<Rect?>,
    growBlur: MutableState<Boolean>,
    growPhoto: MutableState<ByteArray?>,
    bootReady: State<Boolean>,
    favoritesSub: MutableState<FavoritesSub>,
    incomingSub: MutableState<IncomingSub>,
    publicSub: MutableState<Int>,
    publicChatSub: MutableState<Int>,
    publicChatSubCount: MutableState<Int>,
    poisSub: MutableState<Int>,
    guidesSub: MutableState<Int>,
    ordersSub: MutableState<Int>,
    taxiSub: MutableState<Int>,
    workSub: MutableState<Int>,
    videoChatsSub: MutableState<Int>,
    videoChatsSubCount: MutableState<Int>,
) {
    Box(Modifier.fillMaxSize().testTag("page_${t.name}")) {
        when (t) {
            Tab.Nearby -> BrowseScreen(
                state,
                onEditProfile = { pushNav(stack, Nav.EditProfile) },
                headerOnBorder = windowBorder,
                onOpen = { id, ids -> pushNav(stack, Nav.Profile(id, siblings = ids)) },
                onOpenAt = { id, rect, ids -> pushNav(stack, Nav.Profile(id, origin = rect, siblings = ids)) },
                onOpenBusiness = { id -> pushNav(stack, Nav.Business(id)) },
            )
            Tab.Albums -> AlbumsScreen(state, onOpenProfile = { id -> pushNav(stack, Nav.Profile(id)) })
            Tab.Public -> PublicPage(state, publicSub) { id -> pushNav(stack, Nav.Profile(id)) }
            Tab.Emergency -> EmergencyScreen(state, onOpen = { id -> pushNav(stack, Nav.Profile(id)) })
            Tab.LostFound -> LostFoundScreen(state, onOpen = { id -> pushNav(stack, Nav.Profile(id)) })
            Tab.PublicChat -> PublicChatScreen(state, { id -> pushNav(stack, Nav.Profile(id)) }, publicChatSub.value, { publicChatSub.value = it }, { publicChatSubCount.value = it })
            Tab.Taxi -> TaxiScreen(state, taxiSub.value, { taxiSub.value = it }, { id -> pushNav(stack, Nav.Profile(id)) })
            Tab.Favorites -> FavoritesScreen(state, favoritesSub.value, { favoritesSub.value = it }, { id -> pushNav(stack, Nav.Profile(id)) })
            Tab.Work -> WorkScreen(state, workSub.value, { workSub.value = it }, { id -> pushNav(stack, Nav.Profile(id)) }, { id -> pushNav(stack, Nav.Chat(id)) }, { m -> pushNav(stack, Nav.Staff(m)) })
            Tab.Food -> FoodScreen(state, onOpen = { id -> pushNav(stack, Nav.Business(id)) })
            Tab.Doctor -> DoctorScreen(state, onOpen = { id -> pushNav(stack, Nav.Business(id)) })
            Tab.Lawyer -> LawyerScreen(state, onOpen = { id -> pushNav(stack, Nav.Business(id)) })
            Tab.Venues -> VenuesScreen(state, onOpen = { id -> pushNav(stack, Nav.Business(id)) })
            Tab.Guides -> GuidesScreen(state, guidesSub.value, { guidesSub.value = it }) { id -> pushNav(stack, Nav.Business(id)) }
            Tab.Pois -> PoisScreen(state, poisSub.value, { poisSub.value = it }, { id -> pushNav(stack, Nav.Profile(id)) }, { id -> pushNav(stack, Nav.Business(id)) })
            Tab.Orders -> OrdersScreen(state, ordersSub.value, { ordersSub.value = it }, onOpen = { id -> pushNav(stack, Nav.Chat(id)) })
            Tab.VideoChats -> WebcamsSubtab(state, { id -> pushNav(stack, Nav.Profile(id)) }, videoChatsSub.value, { videoChatsSub.value = it }) { videoChatsSubCount.value = it }
            Tab.Incoming -> IncomingPage(state, incomingSub, { id -> pushNav(stack, Nav.Chat(id)) }, { id -> pushNav(stack, Nav.Business(id)) }) { id -> pushNav(stack, Nav.Profile(id)) }
            Tab.Spotreba -> SpotrebaPage()
            Tab.Incidents -> BugReportSubtab(state)
            // Holiday and Computing (ComputingConst.CONNECTED_TAB_ENABLED off) have no page yet.
            else -> ComingSoonScreen()
        }
        // The SOS button stands over the emergency board (job: SOS to nearby peers, SOS taxi).
        if (t == Tab.Emergency) SosFab(state, Modifier.align(Alignment.BottomStart).padding(12.dp))
    }
}

/** The Incoming tab: its sub-tab bar (incomingSubTabs) over the list of the chosen sub-tab. */
@Composable
private fun IncomingPage(
    state: AppState, sub: MutableState<IncomingSub>, onOpenChat: (String) -> Unit, onOpenBusiness: (String) -> Unit,
    onOpen: (String) -> Unit,
) {
    Column(Modifier.fillMaxSize()) {
        SegmentIconTabs(incomingSubTabs.map { it.second }, incomingSubTabs.indexOfFirst { it.first == sub.value }) {
            setIncomingSub(sub, incomingSubTabs[it].first)
        }
        Box(Modifier.fillMaxSize().testTag("incoming_${sub.value.name}")) {
            when (sub.value) {
                IncomingSub.Visitors -> VisitorsScreen(state, onOpen)
                IncomingSub.Interests -> InterestsScreen(state, onOpen)
                IncomingSub.Likes -> LikesScreen(state, onOpen)
                IncomingSub.Messages -> MessagesScreen(state, onOpenChat, onOpen, onOpenBusiness)
                else -> ComingSoonScreen()
            }
        }
    }
}

/** The Public tab: its sub-tab bar (publicSubTabs) over the wall, the followed private timelines or the movies. */
@Composable
private fun PublicPage(state: AppState, sub: MutableState<Int>, onOpen: (String) -> Unit) {
    Column(Modifier.fillMaxSize()) {
        SegmentIconTabs(publicSubTabs, sub.value) { setPublicSub(sub, it) }
        Box(Modifier.fillMaxSize()) {
            when (sub.value) {
                PUBLIC_SUB_PRIVATE -> PublicFeed(state, onOpen = onOpen, privateTl = true)
                PublicSub.MOVIES -> MoviesSubtab(state, onOpen)
                else -> PublicFeed(state, onOpen = onOpen)
            }
        }
    }
}
