package org.quaveto.evritro.vm

import java.util.concurrent.ConcurrentHashMap
import java.net.URLEncoder
import java.util.Base64
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonPrimitive
import org.quaveto.evritro.cli.CliDefaults
import org.quaveto.evritro.core.currentlyPlaying
import org.quaveto.evritro.core.sanitizeNowPlaying
import org.quaveto.evritro.core.AppRole
import org.quaveto.evritro.core.BackupCategory
import org.quaveto.evritro.core.Behavior
import org.quaveto.evritro.core.BehaviorScore
import org.quaveto.evritro.core.ChatGroups
import org.quaveto.evritro.core.ChatOrder
import org.quaveto.evritro.core.CliCloneFilter
import org.quaveto.evritro.core.CliPairedDevice
import org.quaveto.evritro.core.CallEnd
import org.quaveto.evritro.core.CrashMailbox
import org.quaveto.evritro.core.Envelope
import org.quaveto.evritro.core.IncidentKind
import org.quaveto.evritro.ui.components.copyTextOf
import org.quaveto.evritro.core.ReportMail
import org.quaveto.evritro.core.callsSupported
import org.quaveto.evritro.core.reportAuthSig
import org.quaveto.evritro.ui.DEFAULT_HIDDEN_TABS
import org.quaveto.evritro.ui.imageBitmapPng
import androidx.compose.ui.graphics.ImageBitmap
import org.quaveto.evritro.core.DebugAppMode
import org.quaveto.evritro.core.DeepLinks
import org.quaveto.evritro.core.FilePayload
import org.quaveto.evritro.core.Group
import org.quaveto.evritro.core.LookingFor
import org.quaveto.evritro.core.MinAppVersions
import org.quaveto.evritro.core.MissedSummaryGate
import org.quaveto.evritro.core.PairResult
import org.quaveto.evritro.core.ParkedProfile
import org.quaveto.evritro.core.PartnerCodes
import org.quaveto.evritro.core.PrefFamily
import org.quaveto.evritro.core.Prefs
import org.quaveto.evritro.core.ReferralPairing
import org.quaveto.evritro.core.PrivateTimelineGate
import org.quaveto.evritro.core.RelayEnvelope
import org.quaveto.evritro.core.ReplyPayload
import org.quaveto.evritro.core.RoleCert
import org.quaveto.evritro.core.TakeoverAsk
import org.quaveto.evritro.core.TakeoverGate
import org.quaveto.evritro.core.TakeoverMode
import org.quaveto.evritro.core.TimelineGate
import org.quaveto.evritro.core.WireLimits
import org.quaveto.evritro.core.allPhones
import org.quaveto.evritro.core.bumped
import org.quaveto.evritro.core.currentDeviceKind
import org.quaveto.evritro.core.decodeBehaviorScores
import org.quaveto.evritro.core.deviceDisplayName
import org.quaveto.evritro.core.encode
import org.quaveto.evritro.core.exportAppDataBytes
import org.quaveto.evritro.core.httpGetBytes
import org.quaveto.evritro.core.httpRequest
import org.quaveto.evritro.core.isNewerVersion
import org.quaveto.evritro.core.phoneKey
import org.quaveto.evritro.restartApp
import org.quaveto.evritro.ui.addPickedPhotos
import org.quaveto.evritro.ui.addPickedVideos
import org.quaveto.evritro.ui.pickImages
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.withTimeoutOrNull
import org.quaveto.evritro.core.Album
import org.quaveto.evritro.core.AlbumPhotoGate
import org.quaveto.evritro.core.AlbumVideoGate
import org.quaveto.evritro.core.ChatPeer
import org.quaveto.evritro.core.CliApprovalAsk
import org.quaveto.evritro.core.Photo
import org.quaveto.evritro.core.PickedMedia
import org.quaveto.evritro.core.RecentMediaRef
import org.quaveto.evritro.core.PostVideoGate
import org.quaveto.evritro.core.ProfileChanged
import org.quaveto.evritro.core.PublicAlbumsGate
import org.quaveto.evritro.core.SuperPromo
import org.quaveto.evritro.core.SuperPromoStatus
import org.quaveto.evritro.core.TaxiRide
import org.quaveto.evritro.core.CartItem
import org.quaveto.evritro.core.OrderEntry
import org.quaveto.evritro.core.OrderPayload
import org.quaveto.evritro.core.OrderStatus
import org.quaveto.evritro.core.JobPost
import org.quaveto.evritro.core.MeetingEntry
import org.quaveto.evritro.core.MeetingStatus
import org.quaveto.evritro.core.PaidCert
import org.quaveto.evritro.core.PaidFeature
import org.quaveto.evritro.core.PaymentRecord
import org.quaveto.evritro.core.PromoCodes
import org.quaveto.evritro.core.DemoLimit
import org.quaveto.evritro.core.DemoMode
import org.quaveto.evritro.core.DemoTier
import org.quaveto.evritro.core.TaxiHistoryEntry
import org.quaveto.evritro.core.TaxiDriverForm
import org.quaveto.evritro.core.TipVisibility
import org.quaveto.evritro.core.TAXI_NO_DRIVER_REASON
import org.quaveto.evritro.core.TAXI_RIDE_TTL_MS
import org.quaveto.evritro.core.boltRideWebUrl
import org.quaveto.evritro.core.boltWebUrl
import org.quaveto.evritro.core.notifyMessage
import org.quaveto.evritro.core.NotifKind
import org.quaveto.evritro.core.openUrl
import org.quaveto.evritro.core.osmDirectionsUrl
import org.quaveto.evritro.core.searchAddresses
import org.quaveto.evritro.core.taxiAuthQuery
import org.quaveto.evritro.core.urlEncode
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.jetbrains.compose.resources.getString
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.sos_message
import evritro.shared.generated.resources.follow_request_notif
import evritro.shared.generated.resources.follow_show_timeline
import evritro.shared.generated.resources.notif_heart
import evritro.shared.generated.resources.notif_like
import evritro.shared.generated.resources.notif_visit
import org.quaveto.evritro.core.VideoClip
import org.quaveto.evritro.core.VipStatus
import org.quaveto.evritro.core.WorkerCard
import org.quaveto.evritro.core.BusinessInfo
import org.quaveto.evritro.core.BusinessPromote
import org.quaveto.evritro.core.BusinessRegistry
import org.quaveto.evritro.core.headOnly
import org.quaveto.evritro.core.isComplete
import org.quaveto.evritro.core.isDisplayable
import org.quaveto.evritro.core.publicAlive
import org.quaveto.evritro.core.withoutVideoBytes
import kotlinx.serialization.json.Json
import org.quaveto.evritro.core.APP_VERSION
import org.quaveto.evritro.core.AppForeground
import org.quaveto.evritro.core.AppShutdown
import org.quaveto.evritro.core.Announce
import org.quaveto.evritro.core.CatchUpState
import org.quaveto.evritro.core.ChatMsg
import org.quaveto.evritro.core.CoarseLocation
import org.quaveto.evritro.core.GRID_FILTERS_KEY
import org.quaveto.evritro.core.GRID_QUERY_KEY
import org.quaveto.evritro.core.Geohash
import org.quaveto.evritro.core.GridFilters
import org.quaveto.evritro.core.GridKind
import org.quaveto.evritro.core.Incognito
import org.quaveto.evritro.core.MsgKinds
import org.quaveto.evritro.core.MyGeoHint
import org.quaveto.evritro.core.PoiPresence
import org.quaveto.evritro.core.PoiGrantKind
import org.quaveto.evritro.core.Profile
import org.quaveto.evritro.core.VersionGate
import org.quaveto.evritro.core.contentHash
import org.quaveto.evritro.core.formatLocalClock
import org.quaveto.evritro.core.isNewProfile
import org.quaveto.evritro.core.isOnlineNow
import org.quaveto.evritro.core.nowMillis
import org.quaveto.evritro.core.parseGridFilters
import org.quaveto.evritro.core.pickupAddress
import org.quaveto.evritro.core.randomId
import org.quaveto.evritro.core.venueGeohash
import org.quaveto.evritro.core.withinRetention
import org.quaveto.evritro.data.LocalStore
import org.quaveto.evritro.data.NEARBY_CACHE_KEY
import org.quaveto.evritro.data.MY_PROFILE_NODE
import org.quaveto.evritro.data.sharedDbStore
import org.quaveto.evritro.location.GeoPoint
import org.quaveto.evritro.location.LocationProvider
import org.quaveto.evritro.location.createLocationProvider
import org.quaveto.evritro.manager.EventManager
import org.quaveto.evritro.p2p.DiscoveryTransport
import org.quaveto.evritro.p2p.NearbyUser
import org.quaveto.evritro.p2p.P2PEngine
import org.quaveto.evritro.p2p.PeerEvent
import org.quaveto.evritro.p2p.createDiscovery
import org.quaveto.evritro.p2p.createP2PEngine
import org.quaveto.evritro.provider.ContentCollection
import org.quaveto.evritro.provider.ContentEvent
import org.quaveto.evritro.provider.ContentProvider
import org.quaveto.evritro.provider.EventResult
import org.quaveto.evritro.provider.PartRef
import org.quaveto.evritro.provider.QueuedEvent
import org.quaveto.evritro.ui.components.FeedEntry
import org.quaveto.evritro.ui.components.MissedSection
import org.quaveto.evritro.ui.components.previewLabels
import org.quaveto.evritro.ui.components.previewText
import org.quaveto.evritro.ui.components.uiNowTick
import org.quaveto.evritro.core.brandEvritro
import org.quaveto.evritro.vm.rememberSearch as rememberSearchBody
import org.quaveto.evritro.ui.components.formatDate

/**
 * Upper limit on the shots one report may carry.
 */
const val REPORT_MAX_SHOTS = 5

/**
 * The view model of the app and of the CLI node: one per running profile.
 *
 * It owns the P2P engine (through [eventManager]), the local store ([dbManager]), the discovery
 * transport and the content provider, and keeps the app's state in StateFlows. The bodies of
 * many members live as `AppState.x` extensions in the other vm/ files; [boot] starts the
 * background jobs written there.
 *
 * Members are grouped by area; each area has its own `// ---- AREA ----` section.
 */
class AppState(
    val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default),
    eng: P2PEngine = createP2PEngine(),
    store: LocalStore = sharedDbStore,
    private val locationProvider: LocationProvider = createLocationProvider(),
    discoveryFactory: (P2PEngine) -> DiscoveryTransport = { createDiscovery(it) },
) {
    // ---- CORE ----

    internal val dbManager: LocalStore = store
    internal val eventManager: EventManager = EventManager(eng)
    internal val discovery: DiscoveryTransport? =
        runCatching { discoveryFactory(eventManager) }
            .onFailure { println("discovery: nelze spustit — ${it.message}") }
            .getOrNull()

    internal val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }

    /** Own node id; empty until [boot] has started the engine. */
    var myNodeId: String = ""
        private set

    internal val contentProvider = ContentProvider(
        store = store,
        accept = { a -> acceptSyncedPeer(a) },
        now = { nowMillis() },
        origin = { myNodeId.ifEmpty { null } },
    )

    /** Per peer: until when its content_sync offers are not answered. */
    internal val contentSyncBackoffUntil: MutableMap<String, Long> = ConcurrentHashMap()

    private val _ready = MutableStateFlow(false)

    /** True once the engine runs and the own node id is known. */
    val ready: StateFlow<Boolean> = _ready.asStateFlow()

    private val _localLoaded = MutableStateFlow(false)

    /** True once the local state (profile, bans, favourites, cached peers) has been read. */
    val localLoaded: StateFlow<Boolean> = _localLoaded.asStateFlow()

    private val _localReady = MutableStateFlow(false)

    /** True once the cached nearby peers have been ranked into [nearby]. */
    val localReady: StateFlow<Boolean> = _localReady.asStateFlow()

    internal val _catchUp = MutableStateFlow<CatchUpState?>(null)

    /** The catch-up in progress (node, round, bytes), null when none runs. */
    val catchUp: StateFlow<CatchUpState?> = _catchUp.asStateFlow()

    internal val _msgStatus = MutableStateFlow<Map<String, MsgStatus>>(emptyMap())
    internal val _outdated = MutableStateFlow(VersionGate.outdated)
    internal val _timelineTtl = MutableStateFlow(true)
    internal val _whatsNew = MutableStateFlow<String?>(null)

    private var booted = false

    /** Rerank requests for [nearby]; conflated, so a burst of announces reranks once. */
    private val nearbyTicks = MutableSharedFlow<Unit>(
        replay = 1, extraBufferCapacity = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )

    // The JVM name keeps it apart from the getter of [myNodeId].
    @JvmName("currentNodeId")
    fun getMyNodeId(): String = myNodeId

    fun myId(): String = myNodeId

    /**
     * Starts the node: the engine, the local state, presence and discovery, the peer and content
     * event collectors and the foreground watchers. A second call does nothing.
     */
    fun boot() {
        if (booted) return
        booted = true
        scope.launch {
            loadLocal()
            myNodeId = eventManager.start { servedProfile() }
            putNodeId(myNodeId)
            if (_myProfile.value.nodeId != myNodeId) {
                _myProfile.value = dbManager.cachedProfile(myNodeId)
                    ?: dbManager.cachedProfile(MY_PROFILE_NODE)?.copy(nodeId = myNodeId) ?: _myProfile.value.copy(nodeId = myNodeId)
            }
            // Own profile stands in [profiles] too, where own posts and pins look their author up.
            scope.launch(start = CoroutineStart.UNDISPATCHED) { _myProfile.collect { p -> if (p.nodeId.isNotEmpty()) _profiles.update { it + (p.nodeId to p) } } }
            _ready.value = true
            AppShutdown.announceOffline = { announceOffline() }
            println("appstate: uzel ${myNodeId.take(10)} běží")
            scope.launch { collectPeerEvents(scope) }
            contentProvider.start(scope, ContentEventDelivery(this@AppState)::invoke, ContentEventApplier(this@AppState)::invoke)
            scope.launch { collectContentEvents() }
            scope.launch { nearbyTicks.collect(GridRecomputeCollector<Unit>(this@AppState)) }
            scope.launch {
                gridSettled.first { it > 0 }
                _localReady.value = true
            }
            locate()
            // Listening starts before the first announce goes out, so no early answer is missed.
            scope.launch(start = CoroutineStart.UNDISPATCHED) { observeAnnounces(discoveryArea()) }
            runCatching { BootPublishPresence(this@AppState)() }
                .onFailure { println("presence: první ohlášení selhalo — ${it.message}") }
            scope.launch { observeLanPeers() }
            scope.launch { republishLoop() }
            scope.launch { collectActive() }
            scope.launch { collectInteractive() }
            scope.launch { bootActivePresence() }
            scope.launch { watchIncognito() }
            scope.launch { bootResumeWatch() }
            scope.launch { bootBackgroundWatch() }
            scope.launch { BootGdprMigration(this@AppState)() }
            scope.launch { BootWhatsNewFetch(this@AppState)() }
            // The certificate keys and the revoked list are loaded before the paid certificates are checked.
            scope.launch { BootRoleCertEnsure(this@AppState)(); BootPaidSubscriptionsRefresh(this@AppState)() }
            // Each change of the taxi history restarts the position reports of the rides driven.
            scope.launch { taxiHistory.collectLatest { list -> coroutineScope { trackTaxiOffers(this, list) } } }
            scope.launch { migrateMedia() }
            scope.launch { syncContentRound() }
            // The people we talk with get their profiles first.
            scope.launch { dbManager.conversations().map { ChatPeer.node(it) }.distinct().forEach { ensureBootProfile(it) } }
        }
    }

    /** Reads what the last session left: own profile, bans, favourites, settings, cached peers. */
    private suspend fun loadLocal() {
        val node = dbManager.getValue("my_node_id").orEmpty()
        if (node.isNotEmpty()) dbManager.cachedProfile(node)?.let { _myProfile.value = it }
        banned += dbManager.bannedIds()
        _blocked.value = banned.snapshot
        loadSpamState()
        loadSettings()
        _favorites.value = dbManager.favoriteIds()
        _incognito.value = dbManager.getValue(Incognito.KEY) == "1"
        _gridFilters.value = parseGridFilters(dbManager.getValue(GRID_FILTERS_KEY))
        _gridQuery.value = dbManager.getValue(GRID_QUERY_KEY).orEmpty()
        dbManager.getValue(GRID_KIND_KEY)?.let { k -> GridKind.entries.firstOrNull { it.name == k } }
            ?.let { _gridKind.value = it }
        _timelineTtl.value = dbManager.getValue(TIMELINE_TTL_KEY) != "0"
        PoiPresence.always.value = dbManager.getValue(POI_ALWAYS_KEY).orEmpty().split(",")
            .filter { it.isNotBlank() }.associateWith { it }
        PoiPresence.never.value = dbManager.getValue(POI_NEVER_KEY).orEmpty().split(",")
            .filter { it.isNotBlank() }.toSet()
        PoiPresence.alwaysLoaded.value = true
        val now = nowMillis()
        contentProvider.peers().filter { it.withinRetention(now) && it.nodeId !in banned }
            .forEach { a -> if ((seen[a.nodeId]?.ts ?: -1L) < a.ts) seen.set(a.nodeId, a) }
        primeCachedProfiles(seen.keys.toList())
        dbManager.getValue(WORKER_CARD_KEY)?.let { raw ->
            runCatching { json.decodeFromString(WorkerCard.serializer(), raw) }.getOrNull()?.let { _workerCard.value = it }
        }
        refreshConversations()
        refreshPublic().join()
        _localLoaded.value = true
        invalidateNearby()
    }

    /** The profile the engine serves to peers that ask for ours. */
    fun servedProfile(): Profile = _myProfile.value

    /** Own presence announce, signed by the engine. */
    suspend fun myAnnounce(offline: Boolean = false, idle: Boolean = false): Announce {
        val p = _myProfile.value
        val hidden = _incognito.value
        val np = currentlyPlaying()
        val a = Announce(
            nodeId = myNodeId,
            displayName = p.displayName,
            loc = CoarseLocation(if (hidden) "" else myGeohash),
            age = p.age,
            heightCm = p.heightCm,
            weightKg = p.weightKg,
            online = !offline,
            prefs = p.prefs,
            lookingFor = p.lookingFor,
            profileHash = profileHash(p),
            bye = offline,
            deleted = p.deleted,
            ts = nowMillis(),
            appVer = APP_VERSION,
            incognito = hidden,
            atPoi = PoiPresence.checkedIn.value.firstOrNull().orEmpty(),
            atPois = PoiPresence.checkedIn.value.toList(),
            profileKey = eventManager.profilePublicKey(),
            hideLoc = hidden,
            bizLoc = p.business?.let { myGeohash.takeIf { g -> g.isNotEmpty() } },
            idle = idle,
            relay = eventManager.myAddresses().first,
            addrs = eventManager.myAddresses().second,
            demo = p.demo,
            nowPlaying = sanitizeNowPlaying(np?.title),
            nowPlayingUrl = np?.url,
        )
        return eventManager.signAnnounce(a)
    }

    /**
     * Publishes own presence through discovery and keeps it among the peers, so it shows first
     * in [nearby]. [idle] marks a node that has been in the background for a while.
     */
    suspend fun publishPresence(idle: Boolean = false) {
        if (myNodeId.isEmpty()) return
        val ann = myAnnounce(offline = false, idle = idle)
        seen.set(myNodeId, ann)
        discovery?.publish(ann)
        invalidateNearby()
    }

    /** Republishes presence now, idle when the app is not active. */
    suspend fun republishNow() {
        _outdated.value = VersionGate.outdated
        publishPresence(!AppForeground.active.value)
    }

    private suspend fun republishLoop() {
        while (scope.isActive) {
            delay(REPUBLISH_MS)
            runCatching { republishNow() }.onFailure { println("presence: ohlášení selhalo — ${it.message}") }
        }
    }

    /** Called on each resume of the window: presence and the peers' content catch up. */
    suspend fun onAppResumed() {
        if (myNodeId.isEmpty()) return
        republishNow()
        invalidateNearby()
    }

    /** After a resume: offer our content to the peers heard most recently, newest first. */
    suspend fun resumeCatchUp() {
        republishNow()
        syncContentRound()
    }

    /** Sends a content_sync offer of the peers collection to every online peer. */
    private suspend fun syncContentRound() {
        if (myNodeId.isEmpty()) return
        val now = nowMillis()
        val offer = contentProvider.syncOffer(ContentCollection.PEERS)
        seen.values.filter { !isMe(it.nodeId) && it.isOnlineNow(now) }
            .sortedWith(resumeCatchUpOrder)
            .take(CATCH_UP_PEERS)
            .forEach { a -> sendContentKind(a.nodeId, MsgKinds.MSG_KIND_CONTENT_SYNC, offer) }
    }

    /** Sends one content-sync message ([kind] with [payload] as text) to [to]. */
    suspend fun sendContentKind(to: String, kind: String, payload: String) {
        val msg = ChatMsg(publicUuid = randomId(), from = myNodeId, text = payload, kind = kind, ts = nowMillis())
        val ok = runCatching { (eventManager as P2PEngine).sendChat(to, msg) }.isSuccess
        markReachable(to, ok)
        // An unreachable peer gets no further offers for a while.
        if (!ok) contentSyncBackoffUntil[to] = nowMillis() + CONTENT_SYNC_BACKOFF_MS
    }

    /** The collector [collectPeerEvents] hands the engine's events to. */
    internal fun peerEventCollector(scope: CoroutineScope): FlowCollector<PeerEvent> = FlowCollector { ev ->
        runCatching { onPeerEvent(ev) }.onFailure { println("p2p: událost ${ev::class.simpleName} selhala — $it") }
    }

    private suspend fun onPeerEvent(ev: PeerEvent) {
        when (ev) {
            is PeerEvent.Hello -> {
                if (acceptAnnounce(ev.announce, helloVerified)) {
                    handleAnnounce(ev.announce)
                    rememberSharedAnnounce(ev.announce)
                }
            }
            is PeerEvent.Chat -> {
                if (ev.from in banned) return
                touchPeer(ev.from)
                onChat(ev)
            }
            is PeerEvent.MediaPart -> {
                touchPeer(ev.from)
                handleMediaPart(ev)
            }
            is PeerEvent.CallSignal -> {
                touchPeer(ev.from)
                // No call is set up from a bare signal on this node; the sender falls back to chat.
                println("call: signál od ${ev.from.take(10)} zahozen (hovory tu nejsou podporovány)")
            }
        }
    }

    /** Dispatches a received chat message by its kind. */
    private suspend fun onChat(ev: PeerEvent.Chat) {
        val kind = ev.msg.kind
        when {
            kind in CONTENT_SYNC_KINDS -> handleContentKind(kind!!, ev.from, ev.msg.text.orEmpty())
            kind in MsgKinds.RELAYED_KINDS -> receivePublic(ev.from, ev.msg)
            kind in reactionKinds -> receiveReaction(ev.from, ev.msg)
            kind in followKinds -> receiveFollowKind(ev.from, ev.msg)
            kind in socialKinds -> receiveSocial(ev.from, ev.msg)
            kind == MsgKinds.MSG_KIND_CLI_RESPONSE -> onCliResponse(ev.from, ev.msg.text)
            kind == MsgKinds.MSG_KIND_CLI_ASK -> onCliAsk(ev.from, ev.msg.text)
            kind in TAXI_SIGNAL_KINDS -> onTaxiSignal(ev)
            kind == MsgKinds.MSG_KIND_SOS -> onSos(ev)
            kind == null || kind in MsgKinds.CHAT_VISIBLE_KINDS -> receiveChat(ev.from, ev.msg, ev)
            else -> if (!onChatControl(ev.from, ev.msg)) ensureProfileForChatFirst(ev)
        }
    }

    /** The collector of the content provider's events. */
    internal fun contentEventCollector(appState: AppState): FlowCollector<ContentEvent> =
        ReplicatedPeerCollector(appState)

    /**
     * Delivers one outbound content event: a media part goes as a media datagram, any other
     * event with a peer as a chat message of its kind. An event without a peer is only
     * replicated through sync.
     */
    suspend fun deliverContentEvent(event: QueuedEvent): EventResult {
        val peer = event.peer ?: return EventResult.done("sync")
        if (peer in banned) return EventResult.failed("banned")
        if (event.kind == MsgKinds.MSG_KIND_CONTENT_PART) {
            val ref = event.payload?.let { PartRef.decode(it) }
                ?: return EventResult.failed("bad part ref")
            val bytes = PartServer(this).invoke(ref.tid, ref.seq) ?: return EventResult.failed("part missing")
            val sent = runCatching { eventManager.sendMediaPart(peer, ref.tid, ref.seq, ref.total, bytes) }.getOrDefault(false)
            markReachable(peer, sent)
            return if (sent) EventResult.done() else EventResult.retry("unreachable")
        }
        val msg = ChatMsg(
            publicUuid = event.gid ?: randomId(), from = myNodeId, text = event.payload, kind = event.kind, ts = event.ts,
        )
        val sent = runCatching { (eventManager as P2PEngine).sendChat(peer, msg) }.isSuccess
        markReachable(peer, sent)
        return if (sent) EventResult.done() else EventResult.retry("unreachable")
    }

    /**
     * Applies one inbound content event. Media parts are already stored and assembled when they
     * arrive; content-sync kinds are answered; other kinds are kept as received.
     */
    suspend fun applyContentEvent(event: QueuedEvent): EventResult {
        val from = event.peer ?: event.origin ?: return EventResult.done("no sender")
        return when (event.kind) {
            MsgKinds.MSG_KIND_CONTENT_PART -> EventResult.done()
            in CONTENT_SYNC_KINDS -> {
                handleContentKind(event.kind, from, event.payload.orEmpty())
                EventResult.done()
            }
            else -> EventResult.done("kept")
        }
    }

    // ---- PROFILE/IDENTITY/DEVICES ----

    internal val _myProfile = MutableStateFlow(Profile(nodeId = "", displayName = ""))

    /** Own profile. */
    val myProfile: StateFlow<Profile> = _myProfile.asStateFlow()

    fun myProfile(): Profile = _myProfile.value

    /** Saves own profile, keeps it cached for the next start and republishes presence. */
    fun saveMyProfile(next: Profile): Job = scope.launch {
        val p = next.copy(nodeId = myNodeId.ifEmpty { next.nodeId }, changedAt = nowMillis())
        _myProfile.value = p
        dbManager.cacheProfile(p)
        // Also under the own profile's node id, the copy a paired CLI and a takeover take.
        dbManager.cacheProfile(p.copy(nodeId = MY_PROFILE_NODE))
        dbManager.putValue(ProfileChanged.MY_KEY, p.changedAt.toString())
        republishNow()
    }

    /** Hash of own profile carried in the announce; peers refetch the profile when it changes. */
    private fun profileHash(p: Profile): String = p.contentHash()

    /** Pending CLI approvals by ask id, with the code shown on the terminal. */
    private val cliApprovals = ConcurrentHashMap<String, Pair<String, CompletableDeferred<Boolean>>>()

    /**
     * Asks the paired app node [approver] to approve [action] (shown with [preview]): prints a
     * code that the user types on the approving device, and waits for the answer carrying it.
     * False when refused, unanswered within the time limit or unreachable.
     */
    suspend fun requestCliApproval(action: String, preview: String, approver: String?): Boolean {
        val to = approver?.takeIf { it.isNotBlank() } ?: return false
        val askId = randomId()
        val code = (1..CliApprovalAsk.CODE_LEN).map { secureRandom.nextInt(10) }.joinToString("")
        val expiresAt = nowMillis() + CLI_APPROVAL_TIMEOUT_MS
        val deferred = CompletableDeferred<Boolean>()
        cliApprovals[askId] = code to deferred
        println("evritro: schválení „$action“ — zadejte na zařízení ${to.take(10)} kód $code")
        val ask = ChatMsg(
            publicUuid = randomId(), from = myNodeId, kind = MsgKinds.MSG_KIND_CLI_ASK, ts = nowMillis(),
            text = "$askId|$action|$expiresAt|$preview",
        )
        return try {
            (eventManager as P2PEngine).sendChat(to, ask)
            withTimeoutOrNull(CLI_APPROVAL_TIMEOUT_MS) { requestCliApprovalApproved(deferred) } ?: false
        } catch (e: Exception) {
            println("evritro: žádost o schválení se nepodařilo odeslat — ${e.message}")
            false
        } finally {
            cliApprovals.remove(askId)
        }
    }

    /** An answer to our CLI approval ask: `askId|code`, approved only with the code we showed. */
    private fun onCliResponse(from: String, text: String?) {
        val (askId, code) = text?.split("|", limit = 2)?.takeIf { it.size == 2 } ?: return
        val (expected, deferred) = cliApprovals[askId] ?: return
        println("evritro: odpověď na schválení od ${from.take(10)}")
        deferred.complete(code == expected)
    }

    /** Whether [p] is complete enough to be shown and to post. */
    fun isComplete(p: Profile?): Boolean = p?.isComplete() == true

    /** Whether [node] is this node or one of the devices linked to own profile. */
    fun isMyProfileNode(node: String): Boolean = isMe(node) || node in _myProfile.value.linkedIds

    /**
     * Adds the board [t] to what own profile looks for. False when it is blank, reserved or
     * already there.
     */
    fun addLookingForTopic(t: String): Boolean {
        val code = ChatGroups.canon(t)
        if (code.isEmpty() || code in ChatGroups.RESERVED_BOARDS) return false
        val p = _myProfile.value
        val have = LookingFor.split(p.lookingFor)
        if (have.any { ChatGroups.canon(it) == code }) return false
        saveMyProfile(p.copy(lookingFor = LookingFor.join(have + code)))
        return true
    }

    // -- roles --

    internal val _myRole = MutableStateFlow(AppRole.NORMAL)

    /** Own role, as own profile's role certificate proves it. */
    val myRole: StateFlow<AppRole> = _myRole.asStateFlow()

    /** Keys trusted to sign role certificates: the built-in ones and those last fetched. */
    private val certKeys = MutableStateFlow(RoleCert.TRUSTED_KEYS.toSet())

    /** Signatures of revoked role certificates. */
    private val revokedCerts = MutableStateFlow<Set<String>>(emptySet())

    /** Fetches the list of trusted certificate keys and of revoked certificates. */
    suspend fun refreshCertKeys() {
        httpGetBytes(RoleCert.KEYS_URL, CERT_LIST_LIMIT)?.decodeToString()?.lines()
            ?.map { it.trim().lowercase() }?.filter { RoleCert.KEY_RE.matches(it) }
            ?.let { fetched -> certKeys.value = RoleCert.TRUSTED_KEYS.toSet() + fetched }
        httpGetBytes(RoleCert.REVOKED_URL, CERT_LIST_LIMIT)?.decodeToString()?.lines()
            ?.map { it.trim() }?.filter { it.isNotEmpty() }
            ?.let { revokedCerts.value = it.toSet() }
    }

    /**
     * The role [p]'s certificate grants: it must name [p]'s key, be unexpired, not revoked and
     * signed by a trusted key. Anything else is [AppRole.NORMAL].
     */
    fun roleOf(p: Profile?): AppRole {
        val cert = RoleCert.parse(p?.roleCert) ?: return AppRole.NORMAL
        if (p?.pubKey.isNullOrBlank() || cert.pubKey != p?.pubKey) return AppRole.NORMAL
        if (cert.expiresAt <= nowMillis() || cert.sig in revokedCerts.value) return AppRole.NORMAL
        val sig = runCatching { Base64.getEncoder().encodeToString(cert.sig.hexToByteArray()) }.getOrNull()
            ?: return AppRole.NORMAL
        val payload = cert.signedPayload.encodeToByteArray()
        val signed = certKeys.value.any { key -> eventManager.verifyProfileSig(key, payload, sig) }
        return if (signed) cert.role else AppRole.NORMAL
    }

    /**
     * Keeps own role certificate valid: when own profile holds none that proves a role and a
     * role code was entered, a fresh certificate is fetched for own key and saved in the profile.
     */
    suspend fun ensureRoleCert() {
        refreshRole()
        if (_myRole.value != AppRole.NORMAL) return
        val code = dbManager.getValue(ROLE_CODE_KEY)?.takeIf { it.isNotBlank() } ?: return
        val key = eventManager.profilePublicKey() ?: return
        val line = ensureRoleCertLine(key, code) ?: return
        saveMyProfile(_myProfile.value.copy(pubKey = key, roleCert = line)).join()
        _myRole.value = roleOf(_myProfile.value)
    }

    // -- parked profiles --

    private val _parkedProfiles = MutableStateFlow<List<ParkedProfile>>(emptyList())

    /** Other profiles kept on this device, to switch to. */
    val parkedProfiles: StateFlow<List<ParkedProfile>> = _parkedProfiles.asStateFlow()

    /** Parks the running profile and restarts the app under the parked profile [key]. */
    fun switchToProfile(key: String): Job = scope.launch {
        val p = _myProfile.value
        val currentKey = eventManager.profilePublicKey() ?: myNodeId
        val avatar = p.photos.firstOrNull()?.bytes
        if (!dbManager.switchToParked(key, currentKey, myNodeId, p.displayName, avatar)) {
            _parkedProfiles.value = dbManager.parkedProfiles().filter { !it.deleted }
            return@launch
        }
        announceOffline()
        restartApp()
    }

    // -- my devices, takeover and handover --

    /** Devices linked to own profile, with which one holds the activity and which are online as announces and time pass. */
    val myDevices: StateFlow<List<LinkedDevice>> by lazy {
        combine(_myProfile, peerActivityAt, _nearby, uiNowTick) { p, _, _, _ ->
            p.linkedIds.filter { it != myNodeId }.distinct().map { node ->
                LinkedDevice(
                    node = node,
                    name = seen[node]?.displayName?.takeIf { it.isNotBlank() } ?: node.take(10),
                    kind = null,
                    active = p.activeId == node,
                    online = isPeerOnline(node),
                )
            }
        }.stateIn(scope, SharingStarted.Eagerly, emptyList())
    }

    /** Drops the linked device [node] from own profile. */
    fun forgetDevice(node: String): Job = scope.launch {
        val p = _myProfile.value
        if (node !in p.linkedIds) return@launch
        saveMyProfile(p.copy(linkedIds = p.linkedIds - node, activeId = p.activeId.takeIf { it != node })).join()
    }

    /** Takes the activity of own profile to this device; the linked devices are told. */
    fun claimActivityHere(): Job = scope.launch {
        val p = _myProfile.value
        // What the active device got meanwhile comes over first.
        p.activeId?.takeIf { it != myNodeId && it in p.linkedIds }?.let { catchUpWith(it) }
        for (node in p.linkedIds.filter { it != myNodeId }) {
            runCatching { eventManager.claimActivity(node, deviceDisplayName(), currentDeviceKind().code) }
                .onFailure { println("takeover: nárok u ${node.take(10)} selhal — ${it.message}") }
        }
        _handedOver.value = null
        saveMyProfile(_myProfile.value.copy(activeId = myNodeId, activeSince = nowMillis())).join()
    }

    internal val _takeoverAsk = MutableStateFlow<TakeoverAsk?>(null)

    /** A device's request to take this profile over, waiting for the user's answer. */
    val takeoverAsk: StateFlow<TakeoverAsk?> = _takeoverAsk.asStateFlow()

    private val takeoverAnswers = MutableSharedFlow<TakeoverMode>(extraBufferCapacity = 1)

    /** The user's answers to [takeoverAsk]. */
    val takeoverAnswer: SharedFlow<TakeoverMode> = takeoverAnswers.asSharedFlow()

    /** The user's answer to the waiting [takeoverAsk]. */
    fun answerTakeover(mode: TakeoverMode) {
        _takeoverAsk.value = null
        takeoverAnswers.tryEmit(mode)
    }

    /** The handover of this profile to another device, once one was made. */
    internal val _handedOver = MutableStateFlow<HandedOver?>(null)

    internal val _handoverProgress = MutableStateFlow(0f)

    /** Progress (0..1) of the takeover or handover running. */
    val handoverProgress: StateFlow<Float> = _handoverProgress.asStateFlow()

    private val _handoverMode = MutableStateFlow<TakeoverMode?>(null)

    /** The mode of the takeover or handover running, null when none runs. */
    val handoverMode: StateFlow<TakeoverMode?> = _handoverMode.asStateFlow()

    /** Asks [nodeId] to hand own profile over to this device, and imports what it sends. */
    suspend fun requestTakeover(nodeId: String): TakeoverResult {
        _handoverProgress.value = 0f
        // Another's profile taken over parks a complete one of this device's own and comes in a slot of its own;
        // a linked device's data comes into this profile, and the activity to this device.
        val mine = isMyProfileNode(nodeId)
        val slot = if (!mine && isComplete(_myProfile.value)) dbManager.newProfileForImport() else null
        val import: suspend (ByteArray) -> Boolean = { data ->
            slot?.importTransfer(data, BackupCategory.entries.toSet()) { _handoverProgress.value = it }
                ?: importSyncKeepingRole(data, if (mine) myNodeId else nodeId, nodeId)
        }
        return try {
            val res = eventManager.requestTakeover(
                nodeId, deviceDisplayName(), currentDeviceKind().code, APP_VERSION, false, import,
            ) ?: return TakeoverResult.FAILED
            val (mode, data) = res
            if (data != null && mode != TakeoverMode.DENIED && !import(data)) {
                return TakeoverResult.FAILED
            }
            if (slot != null && mode != TakeoverMode.DENIED && data?.isNotEmpty() == true) {
                // In the slot the profile taken over is this node's own, linked to the device it came from.
                slot.cachedProfile(nodeId)?.let { slot.cacheProfile(it.copy(nodeId = myNodeId, linkedIds = (it.linkedIds + nodeId).distinct())) }
                val p = _myProfile.value
                dbManager.parkProfile(eventManager.profilePublicKey() ?: myNodeId, myNodeId, p.displayName, p.photos.firstOrNull()?.bytes)
                slot.activate()
            }
            when (mode) {
                TakeoverMode.TRANSFER -> TakeoverResult.TRANSFERRED
                TakeoverMode.CLONE -> TakeoverResult.CLONED
                TakeoverMode.DENIED -> TakeoverResult.DENIED
            }
        } catch (e: Exception) {
            println("takeover: převzetí od ${nodeId.take(10)} selhalo — ${e.message}")
            TakeoverResult.FAILED
        } finally {
            _handoverMode.value = null
        }
    }

    /**
     * This profile was handed over to [ask]'s device: it is recorded, the device is linked and
     * holds the activity from now on.
     */
    suspend fun lockAfterHandover(ask: TakeoverAsk) {
        val now = nowMillis()
        _handedOver.value = HandedOver(ask.node, ask.deviceName, ask.deviceKind, now)
        val p = _myProfile.value
        saveMyProfile(p.copy(linkedIds = (p.linkedIds + ask.node).distinct(), activeId = ask.node, activeSince = now)).join()
    }

    /** The user's answer [mode] to [ask] was carried out by the engine. */
    suspend fun onHandoverConfirmed(ask: TakeoverAsk, mode: TakeoverMode) {
        _handoverMode.value = null
        when (mode) {
            TakeoverMode.TRANSFER -> lockAfterHandover(ask)
            TakeoverMode.CLONE -> {
                val p = _myProfile.value
                if (ask.node !in p.linkedIds) saveMyProfile(p.copy(linkedIds = p.linkedIds + ask.node)).join()
            }
            TakeoverMode.DENIED -> Unit
        }
    }

    /**
     * Imports the data [node] sent (a takeover or a sync round), keeping this node's id, own
     * role certificate and which device is active; [offer] is the device the activity went to.
     */
    suspend fun importSyncKeepingRole(data: ByteArray, offer: String?, node: String): Boolean {
        val before = _myProfile.value
        val ok = dbManager.importTransfer(data, BackupCategory.entries.toSet()) { _handoverProgress.value = it }
        if (!ok) return false
        val imported = dbManager.cachedProfile("me") ?: dbManager.cachedProfile(myNodeId)
        if (imported != null) {
            val kept = imported.copy(
                nodeId = myNodeId,
                roleCert = before.roleCert ?: imported.roleCert,
                linkedIds = (imported.linkedIds + before.linkedIds + node).filter { it != myNodeId }.distinct(),
                activeId = offer ?: before.activeId,
            )
            _myProfile.value = kept
            dbManager.cacheProfile(kept)
        }
        refreshConversations()
        refreshRole()
        return true
    }

    /** Linked devices whose profile changed, waiting for a sync pull, by node. */
    internal val profileSyncQueue = MutableStateFlow<Map<String, Announce>>(emptyMap())

    /** Pulls own profile's data from the linked device that sent [next], which holds the activity. */
    suspend fun syncProfile(next: Announce) {
        if (next.nodeId !in _myProfile.value.linkedIds) return
        val got = runCatching {
            eventManager.pullProfileSync(
                next.nodeId, deviceDisplayName(), currentDeviceKind().code, APP_VERSION,
                TakeoverGate.myProfileHash?.invoke(), SyncImportHandler(this, next.nodeId),
            )
        }.getOrDefault(false)
        if (!got) return
        refreshConversations()
        refreshPublic()
        println("sync: data od ${next.nodeId.take(10)} dorovnána")
    }

    /** The profile hash of the active device last pulled, per node. */
    private val syncedHashes = ConcurrentHashMap<String, String>()

    /**
     * When the linked device holding the activity announces a changed profile, it is queued and
     * the queue is pulled.
     */
    private suspend fun queueLinkedProfileSync() {
        val p = _myProfile.value
        val active = p.activeId?.takeIf { !isMe(it) && it in p.linkedIds } ?: return
        val a = seen[active] ?: return
        val hash = a.profileHash ?: return
        if (syncedHashes[active] == hash) return
        syncedHashes[active] = hash
        profileSyncQueue.update { it + (active to a) }
        ProfileSyncCollector(this, scope).emit(nowMillis())
    }

    // -- CLI pairing --

    private val _cliPaired = MutableStateFlow<List<CliPairedDevice>>(emptyList())

    /** CLI devices this node approved, as the pairing service lists them. */
    val cliPaired: StateFlow<List<CliPairedDevice>> = _cliPaired.asStateFlow()

    /** Rereads [cliPaired] from the pairing service. */
    private suspend fun refreshCliPaired() {
        if (myNodeId.isEmpty()) return
        val url = "${CliDefaults.DEVICE_API_BASE}/devices?node=${URLEncoder.encode(myNodeId, Charsets.UTF_8)}"
        val res = httpRequest(url, "GET", emptyMap(), null, PAIRING_LIMIT) ?: return
        if (res.status != 200) return
        runCatching { json.decodeFromString(ListSerializer(CliPairedDevice.serializer()), res.bytes.decodeToString()) }
            .getOrNull()?.let { _cliPaired.value = it }
    }

    /**
     * Pairs from a scanned or typed code: a CLI code is approved at the pairing service for this
     * node, and its clone key (when the code carries one) queues own profile's copy for upload.
     */
    suspend fun pairFromCode(raw: String): PairResult {
        val pair = PartnerCodes.cliPair(raw) ?: return pairReferral(raw)
        if (myNodeId.isEmpty()) return PairResult.FAILED
        val body = buildJsonObject {
            put("userCode", pair.code)
            put("node", myNodeId)
        }.toString().encodeToByteArray()
        val res = httpRequest(
            "${CliDefaults.DEVICE_API_BASE}/device/approve", "POST", mapOf("Content-Type" to CliDefaults.JSON_MIME),
            body, PAIRING_LIMIT,
        )
        if (res?.status != 200) return PairResult.FAILED
        pair.cloneKey?.let { key ->
            val pending = pendingCliClones() + (pair.code to key)
            dbManager.putValue(CLI_CLONE_PENDING_KEY, pending.entries.joinToString(",") { "${it.key}#${it.value}" })
            pushCliClones()
        }
        refreshCliPaired()
        return PairResult.CLI_PAIRED
    }

    /** A referral code or ?ref= link pairs this node with that referral account: kept as own referral code. */
    private suspend fun pairReferral(raw: String): PairResult {
        val code = PartnerCodes.referralCode(raw) ?: return PairResult.UNKNOWN
        dbManager.putValue("referral_code", code)
        _referralCode.value = code
        if (_referralPairing.value?.code != code) _referralPairing.value = ReferralPairing(code)
        refreshPartners()
        return PairResult.REFERRAL_PAIRED
    }

    private suspend fun pendingCliClones(): Map<String, String> =
        dbManager.getValue(CLI_CLONE_PENDING_KEY).orEmpty().split(",").filter { '#' in it }
            .associate { it.substringBefore('#') to it.substringAfter('#') }

    private val cliCloneLock = Mutex()

    /**
     * Uploads own profile's copy, encrypted with each pairing's clone key, for every CLI
     * pairing that waits for one; what fails stays pending for the next round.
     */
    fun pushCliClones(): Job = scope.launch {
        cliCloneLock.withLock {
            val pending = pendingCliClones()
            if (pending.isEmpty() || myNodeId.isEmpty()) return@withLock
            val left = pending.toMutableMap()
            for ((code, key) in pending) {
                val zip = exportAppDataBytes(key, AppStateUploadCliCloneZip(CliCloneFilter)) ?: continue
                val url = "${CliDefaults.DEVICE_API_BASE}/clone?userCode=$code&node=" +
                    URLEncoder.encode(myNodeId, Charsets.UTF_8)
                val sig = AppStateUploadCliCloneAuth(eventManager)(zip)
                val res = httpRequest(url, "POST", mapOf(CLONE_SIG_HEADER to sig), zip, PAIRING_LIMIT, CLONE_TIMEOUT_MS)
                if (res?.status == 200) {
                    left.remove(code)
                    println("cli: kopie profilu pro $code nahrána")
                } else {
                    println("cli: kopii profilu pro $code se nepodařilo nahrát (${res?.status})")
                }
            }
            dbManager.putValue(CLI_CLONE_PENDING_KEY, left.entries.joinToString(",") { "${it.key}#${it.value}" })
            refreshCliPaired()
        }
    }

    private val CERT_LIST_LIMIT = 64 * 1024
    private val PAIRING_LIMIT = 256 * 1024
    private val CLONE_TIMEOUT_MS = 120_000

    init {
        TakeoverGate.handle = { ask -> awaitTakeover(ask) }
        TakeoverGate.confirmed = { ask, mode -> confirmTakeover(ask, mode) }
        TakeoverGate.isLinked = { node -> node in _myProfile.value.linkedIds }
        TakeoverGate.claimed = { node, other, kind -> BootTakeoverIgnored()(node, other, kind) }
        TakeoverGate.progress = { _handoverProgress.value = it }
        TakeoverGate.modeChosen = { _handoverMode.value = it }
        TakeoverGate.failed = { ask, t ->
            _handoverMode.value = null
            println("takeover: předání ${ask.node.take(10)} selhalo — ${t.message}")
        }
        // Each device keeps its linked devices and which one is active from its own side: the compared hash leaves them out.
        TakeoverGate.myProfileHash = { profileHash(_myProfile.value.copy(linkedIds = emptyList(), activeId = null, activeSince = 0L)) }
        scope.launch {
            _parkedProfiles.value = dbManager.parkedProfiles().filter { !it.deleted }
        }
        scope.launch { runCliCloneLoop(scope) }
        scope.launch {
            ready.first { it }
            peerActivityAt.collect { queueLinkedProfileSync() }
        }
    }

    /** Saves [peer]'s albums (photos and videos) to the gallery, one subfolder per album. */
    suspend fun saveAlbumsToGallery(peer: String) {
        getAlbums(peer).forEach { alb ->
            alb.photos.forEach { p ->
                (p.bytes.takeIf { it.isNotEmpty() } ?: loadAlbumPhoto(peer, alb, p.id))
                    ?.let { org.quaveto.evritro.core.saveToGallery(it, p.mime, alb.name) }
            }
            alb.videos.forEach { v ->
                (v.bytes.takeIf { it.isNotEmpty() } ?: loadAlbumMedia(peer, alb, v.id))
                    ?.let { org.quaveto.evritro.core.saveToGallery(it, v.mime, alb.name) }
            }
        }
    }

    // ---- PEERS/NEARBY/PRESENCE ----

    /** Latest announce per peer, own one included. */
    internal val seen = SnapshotMap<String, Announce>()

    /** Verification results of the announces carried by Hello events, per node. */
    private val helloVerified = ConcurrentHashMap<String, Boolean>()

    internal val _nearby = MutableStateFlow<List<NearbyUser>>(emptyList())

    /** Ranked nearby users, own entry first. */
    val nearby: StateFlow<List<NearbyUser>> = _nearby.asStateFlow()

    internal val _lanPeers = MutableStateFlow<List<Announce>>(emptyList())

    /** Devices heard on the local network (newest 12). */
    val lanPeers: StateFlow<List<Announce>> = _lanPeers.asStateFlow()

    internal val _profiles = MutableStateFlow<Map<String, Profile>>(emptyMap())

    /** Known profiles by node id: other peers' and, once it has a node id, own profile. */
    val profiles: StateFlow<Map<String, Profile>> = _profiles.asStateFlow()

    internal val _incognito = MutableStateFlow(false)
    val incognito: StateFlow<Boolean> = _incognito.asStateFlow()

    private val _peerActivityAt = MutableStateFlow<Map<String, Long>>(emptyMap())

    /** When each peer was last heard from (announce, message or media). */
    val peerActivityAt: StateFlow<Map<String, Long>> = _peerActivityAt.asStateFlow()

    private val _unreachablePeers = MutableStateFlow<Set<String>>(emptySet())

    /** Peers our last send to failed, until they are heard from again. */
    val unreachablePeers: StateFlow<Set<String>> = _unreachablePeers.asStateFlow()

    private val _favorites = MutableStateFlow<Set<String>>(emptySet())
    val favorites: StateFlow<Set<String>> = _favorites.asStateFlow()

    private val _gridFilters = MutableStateFlow(GridFilters())
    val gridFilters: StateFlow<GridFilters> = _gridFilters.asStateFlow()

    private val _gridKind = MutableStateFlow(GridKind.People)
    val gridKind: StateFlow<GridKind> = _gridKind.asStateFlow()

    private val _gridQuery = MutableStateFlow("")
    val gridQuery: StateFlow<String> = _gridQuery.asStateFlow()

    /** Bumped after every rerank of [nearby]. */
    internal val gridSettled = MutableStateFlow(0)

    /** Signature of the last grid snapshot written for the widget. */
    internal var gridSnapshotSig: String = ""

    private val _poiMode = MutableStateFlow(false)

    /** True while a venue is in range. */
    val poiMode: StateFlow<Boolean> = _poiMode.asStateFlow()

    /** Own coarse position as a geohash; empty while unknown. */
    internal var myGeohash: String = ""

    private var lastLocation: GeoPoint? = null
    private var lastPersistAt = 0L
    private var lastGridLog = ""

    /** Finds the own position and its geohash. */
    private suspend fun locate() {
        val p = currentOrLastLocation() ?: return
        myGeohash = Geohash.encode(p.lat, p.lng)
        MyGeoHint.set(myGeohash)
    }

    /** Discovery areas: the own cell with its neighbours; none (the common lobby) while unlocated. */
    private fun discoveryArea(): List<String> {
        val cell = myGeohash.take(MyGeoHint.PRECISION)
        return if (cell.isNotEmpty()) Geohash.neighbors(cell) else emptyList()
    }

    /** The current position, else the last one known. */
    suspend fun currentOrLastLocation(): GeoPoint? {
        val now = runCatching { locationProvider.current() }.getOrNull()
        if (now != null) lastLocation = now
        return now ?: lastLocation
    }

    /** Street address of the current position, null when unknown. */
    suspend fun locateAddress(): String? {
        val p = currentOrLastLocation() ?: return null
        return pickupAddress(p.lat, p.lng)
    }

    fun isMe(from: String): Boolean =
        from.isNotEmpty() && (from == myNodeId || from in _myProfile.value.linkedIds)

    /**
     * Whether an announce from discovery may be handled: not this node's (a linked device's is,
     * for My devices), not banned, and signed by its node. [verified] remembers each announce's
     * result for the current collection.
     */
    suspend fun acceptAnnounce(ann: Announce, verified: MutableMap<String, Boolean>): Boolean {
        if (ann.nodeId.isBlank() || ann.nodeId == myNodeId || ann.nodeId in banned) return false
        val key = json.encodeToString(Announce.serializer(), ann)
        return verified.getOrPut(key) { eventManager.verifyAnnounce(ann) }
    }

    /** Trust policy of announces that arrive through content sync. */
    private suspend fun acceptSyncedPeer(a: Announce): Boolean =
        !isMe(a.nodeId) && a.nodeId !in banned && eventManager.verifyAnnounce(a)

    /**
     * Takes in a peer's announce: the newer one wins, a bye or a deletion removes the peer from
     * [nearby], a changed profile is fetched again.
     */
    suspend fun handleAnnounce(ann: Announce) {
        val prev = seen[ann.nodeId]
        if (prev != null && prev.ts > ann.ts) return
        seen.set(ann.nodeId, ann)
        touchPeer(ann.nodeId, ann.ts)
        if (ann.deleted) _profiles.update { it - ann.nodeId }
        eventManager.rememberAddresses(ann.nodeId, ann.relay, ann.addrs)
        if (!ann.bye && !ann.deleted) {
            if (outbox.containsKey(ann.nodeId)) scope.launch { flushOutbox(ann.nodeId) }
            val stale = prev == null || prev.profileHash != ann.profileHash || prev.displayName != ann.displayName
            if (stale || ann.nodeId !in _profiles.value) scope.launch { refreshProfile(ann.nodeId) }
        }
        invalidateNearby()
    }

    /** Keeps an accepted announce among the stored peers, from where sync shares it. */
    suspend fun rememberSharedAnnounce(ann: Announce) {
        contentProvider.upsertPeer(ann)
    }

    /** A peer announce replicated by another node's content sync. */
    suspend fun acceptReplicatedPeer(announce: Announce) {
        if (isMe(announce.nodeId) || announce.nodeId in banned) return
        handleAnnounce(announce)
    }

    /** Asks for a rerank of [nearby]. */
    fun invalidateNearby() {
        nearbyTicks.tryEmit(Unit)
    }

    /** Announces that may show in [nearby]: retained, not deleted, with a displayable profile. */
    fun visibleAnnounces(): Collection<Announce> {
        val now = nowMillis()
        val profs = _profiles.value
        return seen.values.filter { a ->
            val me = isMe(a.nodeId)
            me || (a.withinRetention(now) && !a.deleted && !a.bye && isDisplayable(profs[a.nodeId]))
        }
    }

    /** Venues in range of the own position, nearest first, and whether any is. */
    fun updatePoiRange() {
        val now = nowMillis()
        // A venue's place is noted when first seen; its review runs from then.
        PoiPresence.seenAt.update { m ->
            m + _nearby.value.map { it.announce }.filter { it.venueGeohash().isNotBlank() && it.nodeId !in m }
                .associate { it.nodeId to (it.venueGeohash() to now) }
        }
        val mine = myGeohash
        if (mine.isEmpty()) {
            PoiPresence.inRange.value = emptyList()
            _poiMode.value = false
            return
        }
        val venues = _nearby.value
            .filter { !isMe(it.announce.nodeId) && it.announce.venueGeohash().isNotBlank() }
            .filter { PoiPresence.nearPlace(it.announce.venueGeohash(), mine) }
            .sortedWith(AppStateUpdatePoiRangeComparator<NearbyUser>(mine))
            .map { it.announce.nodeId }
        PoiPresence.inRange.value = venues
        _poiMode.value = venues.isNotEmpty()
        // A check-in ends once it is stale; a venue shared always checks in again while in range.
        PoiPresence.checkedIn.value.filter { PoiPresence.expired(it, now) }.forEach { checkOutOfPoi(it) }
        venues.filter { PoiPresence.alwaysHere(it) && it !in PoiPresence.checkedIn.value }
            .forEach { answerPoi(it, PoiGrantKind.ONCE) }
    }

    /** Logs the grid's size and online count whenever they change. */
    fun logGridDiagnostics() {
        val now = nowMillis()
        val list = _nearby.value
        val line = "grid: ${list.size} kolem, online ${list.count { it.announce.isOnlineNow(now) }}, " +
            "známých ${seen.size}, profilů ${_profiles.value.size}"
        if (line != lastGridLog) {
            lastGridLog = line
            println(line)
        }
    }

    /** Saves the newest retained announces for the next start, at most once a minute. */
    suspend fun maybePersistNearby() {
        val now = nowMillis()
        if (now - lastPersistAt < PERSIST_NEARBY_MS) return
        lastPersistAt = now
        val keep = seen.values.filter { !isMe(it.nodeId) && it.withinRetention(now) }
            .sortedWith(MaybePersistNearbyComparator<Announce>())
            .take(PERSIST_NEARBY_MAX)
        dbManager.putValue(NEARBY_CACHE_KEY, json.encodeToString(ListSerializer(Announce.serializer()), keep))
    }

    /** Forgets what is cached about [node]: its announce, profile and stored peer row. */
    suspend fun forgetPeerCache(node: String) {
        seen.remove(node)
        _profiles.update { it - node }
        _peerActivityAt.update { it - node }
        contentProvider.deletePeer(node)
    }

    /** Makes sure [from]'s profile is known: memory, then the local cache, then the peer. */
    suspend fun ensureProfile(from: String): Profile? {
        if (from.isBlank() || isMe(from)) return if (isMe(from)) _myProfile.value else null
        _profiles.value[from]?.let { return it }
        dbManager.cachedProfile(from)?.let { p ->
            _profiles.update { it + (from to p) }
            invalidateNearby()
            return p
        }
        return refreshProfile(from)
    }

    /** [node]'s profile as known now, fetched when nothing is cached. */
    suspend fun loadProfile(node: String): Profile? =
        if (isMe(node)) _myProfile.value else ensureProfile(node)

    /** Fetches [node]'s profile from the peer and caches it; the cached one when it can't. */
    suspend fun refreshProfile(node: String): Profile? {
        if (isMe(node)) return _myProfile.value
        val fresh = runCatching { eventManager.fetchProfile(node) }.getOrNull()
            ?.takeIf { it.nodeId == node }
        if (fresh == null) {
            markReachable(node, false)
            return _profiles.value[node] ?: dbManager.cachedProfile(node)
        }
        markReachable(node, true)
        // A fetch that finished after a newer copy came in keeps the newer one.
        _profiles.value[node]?.takeIf { it.changedAt > fresh.changedAt }?.let { return it }
        dbManager.cacheProfile(fresh)
        _profiles.update { it + (node to fresh) }
        invalidateNearby()
        return fresh
    }

    /** Loads the locally cached profiles of [senders] that are not in memory yet. */
    suspend fun primeCachedProfiles(senders: Collection<String>) {
        val missing = senders.filter { it.isNotBlank() && !isMe(it) && it !in _profiles.value }.distinct()
        if (missing.isEmpty()) return
        val found = missing.mapNotNull { n -> dbManager.cachedProfile(n)?.let { n to it } }.toMap()
        if (found.isNotEmpty()) _profiles.update { it + found }
    }

    /** The peer's name from its profile, else from its announce. */
    fun peerName(peer: String): String? =
        _profiles.value[peer]?.displayName?.takeIf { it.isNotBlank() }
            ?: seen[peer]?.displayName?.takeIf { it.isNotBlank() }

    /** App version the peer announced. */
    fun peerAppVer(node: String): String? = seen[node]?.appVer

    /** The peer's announced geohash, unless it hides its location. */
    fun peerGeohash(from: String): String? =
        seen[from]?.takeIf { it.hideLoc != true }?.loc?.geohash?.takeIf { it.isNotBlank() }

    /** Distance from the own position to [geohash], null while either is unknown. */
    fun preciseDistanceKm(geohash: String?): Double? {
        if (geohash.isNullOrBlank()) return null
        lastLocation?.let { return Geohash.distanceKm(it.lat, it.lng, geohash) }
        return myGeohash.takeIf { it.isNotEmpty() }?.let { Geohash.distanceKm(it, geohash) }
    }

    /** Distance from the own position to a point, null while the position is unknown. */
    fun distanceKmTo(lat: Double, lng: Double): Double? {
        lastLocation?.let { return Geohash.distanceMeters(it.lat, it.lng, lat, lng) / 1000.0 }
        return myGeohash.takeIf { it.isNotEmpty() }?.let { Geohash.distanceKm(lat, lng, it) }
    }

    /** Whether the peer's profile was created within the last day. */
    fun isNewPeer(nodeId: String): Boolean = !isMe(nodeId) && seen[nodeId]?.isNewProfile(nowMillis()) == true

    /** Whether the peer announced or served a deleted account. */
    fun isDeletedPeer(node: String): Boolean =
        seen[node]?.deleted == true || _profiles.value[node]?.deleted == true

    fun isDisplayable(profile: Profile?): Boolean = profile.isDisplayable

    /** Online: its announce is recent, or it was heard from within the online window. */
    fun isPeerOnline(nodeId: String): Boolean {
        val now = nowMillis()
        if (seen[nodeId]?.isOnlineNow(now) == true) return true
        val at = _peerActivityAt.value[nodeId] ?: return false
        return now - at < org.quaveto.evritro.core.PEER_ONLINE_WINDOW_MS && seen[nodeId]?.bye != true
    }

    /** Hearts shown on the peer's profile. */
    fun heartCount(node: String): Int =
        if (isMe(node)) _myProfile.value.hearts else _profiles.value[node]?.hearts ?: 0

    /** Republishes own presence and reranks [nearby]. */
    fun refreshNearby(): Job = scope.launch {
        republishNow()
        locate()
        invalidateNearby()
    }

    fun setGridFilters(filters: GridFilters) {
        _gridFilters.value = filters
        val raw = listOf(filters.favorites, filters.online, filters.fresh).joinToString(",") { if (it) "1" else "0" }
        scope.launch { dbManager.putValue(GRID_FILTERS_KEY, raw) }
    }

    fun setGridKind(kind: GridKind) {
        _gridKind.value = kind
        scope.launch { dbManager.putValue(GRID_KIND_KEY, kind.name) }
    }

    suspend fun setGridQuery(q: String) {
        _gridQuery.value = q
        dbManager.putValue(GRID_QUERY_KEY, q)
    }

    /** Turns incognito on or off, keeps it, and republishes presence accordingly. */
    fun setIncognito(v: Boolean) {
        _incognito.value = v
        scope.launch {
            dbManager.putValue(Incognito.KEY, if (v) "1" else "0")
            republishNow()
        }
    }

    /** Opens [from]'s profile screen. */
    fun openProfile(from: String) {
        DeepLinks.openProfile.value = from
    }

    /** Adds the peer to favourites, or removes it when it is one. */
    fun toggleFavorite(node: String) {
        scope.launch {
            if (node in _favorites.value) dbManager.unfavorite(node) else dbManager.favorite(node)
            _favorites.value = dbManager.favoriteIds()
        }
    }

    /** Ends a one-time check-in at the venue [node]. */
    fun checkOutOfPoi(node: String) {
        PoiPresence.checkedIn.update { it - node }
        PoiPresence.checkedInAt.update { it - node }
        scope.launch {
            postPoiPresence(false, node)
            republishNow()
        }
    }

    /**
     * The answer to "are you at the venue [node]?": ONCE checks in this time, FOREVER also every
     * time it is in range, NEVER keeps it from asking again.
     */
    fun answerPoi(node: String, kind: PoiGrantKind) {
        if (kind == PoiGrantKind.NEVER) {
            PoiPresence.never.update { it + node }
            scope.launch { dbManager.putValue(POI_NEVER_KEY, PoiPresence.never.value.joinToString(",")) }
            return
        }
        if (kind == PoiGrantKind.FOREVER) {
            PoiPresence.always.update { it + (node to node) }
            scope.launch { dbManager.putValue(POI_ALWAYS_KEY, PoiPresence.always.value.keys.joinToString(",")) }
        }
        PoiPresence.checkedIn.update { it + node }
        PoiPresence.checkedInAt.update { it + (node to nowMillis()) }
        scope.launch {
            postPoiPresence(true, node)
            republishNow()
        }
    }

    /** Withdraws the "always share at this venue" choice. */
    fun revokePoiAlways(node: String) {
        PoiPresence.always.update { it - node }
        checkOutOfPoi(node)
        scope.launch { dbManager.putValue(POI_ALWAYS_KEY, PoiPresence.always.value.keys.joinToString(",")) }
    }

    /** Withdraws the "never share at this venue" choice, so the venue may ask again. */
    fun revokePoiNever(node: String) {
        PoiPresence.never.update { it - node }
        scope.launch { dbManager.putValue(POI_NEVER_KEY, PoiPresence.never.value.joinToString(",")) }
    }

    /** Notes that [node] was heard from just now (or at [at]). */
    private fun touchPeer(node: String, at: Long = nowMillis()) {
        if (node.isBlank() || isMe(node)) return
        _peerActivityAt.update { m -> if ((m[node] ?: 0L) >= at) m else m + (node to at) }
        markReachable(node, true)
    }

    private fun markReachable(node: String, ok: Boolean) {
        _unreachablePeers.update { if (ok) it - node else it + node }
    }

    /** Opens a map at [node]'s announced place; nothing when it is unknown or hidden. */
    fun openPeerMap(node: String) {
        val (lat, lng) = peerGeohash(node)?.let { Geohash.decodeCenter(it) } ?: return
        openUrl(osmDirectionsUrl(lat, lng))
    }

    // ---- GROUPS/CHAT ----

    internal val _conversations = MutableStateFlow<List<ConvoPreview>>(emptyList())

    /** Conversations, most recent first. */
    val conversations: StateFlow<List<ConvoPreview>> = _conversations.asStateFlow()

    /** The peer whose chat is open, null when none is. */
    internal var openPeer: String? = null

    /** Per conversation: the newest message time that has been read. */
    private val lastRead = ConcurrentHashMap<String, Long>()

    /** Messages that could not be sent yet, per peer, with whether each is a public post. */
    internal val outbox = ConcurrentHashMap<String, List<Pair<ChatMsg, Boolean>>>()

    /** Time of the newest read message of [peer]'s conversation. */
    suspend fun lastReadOf(peer: String): Long =
        lastRead[peer] ?: (dbManager.getValue(LAST_READ_KEY + peer)?.toLongOrNull() ?: 0L).also { lastRead[peer] = it }

    /** Rebuilds [conversations] from the store. */
    suspend fun refreshConversations() {
        _conversations.value = dbManager.conversations()
            .filter { ChatPeer.node(it) !in banned && it !in NON_PEER_STORES }
            .map { ConvoPreviewBuilder(it, this).build() }
            .sortedWith(ConvoPreviewRecencyComparator())
    }

    /** Marks [peer]'s conversation read up to its newest message. */
    suspend fun markRead(peer: String) {
        val newest = dbManager.messagesMeta(peer).maxOfOrNull { it.ts } ?: return
        if (newest <= lastReadOf(peer)) return
        lastRead[peer] = newest
        dbManager.putValue(LAST_READ_KEY + peer, newest.toString())
        refreshConversations()
        // The sender learns up to when its messages were read.
        val mark = ChatMsg(publicUuid = randomId(), from = myNodeId, text = "$newest", kind = MsgKinds.MSG_KIND_READ, ts = nowMillis())
        if (!ChatPeer.isBusiness(peer)) scope.launch { runCatching { (eventManager as P2PEngine).sendChat(peer, mark) } }
    }

    /** Opens [peer]'s chat: its messages count as read while it stays open. */
    fun openChat(peer: String): Job = scope.launch {
        openPeer = peer
        _messages.value = emptyList()
        olderMessagesLeft = true
        refreshMessages(peer)
        ensureProfile(ChatPeer.node(peer))
        markRead(peer)
    }

    /** Closes the open chat. */
    fun closeChat(): Job = scope.launch {
        val peer = openPeer
        openPeer = null
        CloseChatAction(peer, this@AppState)()
    }

    /** Unread messages from [peer], oldest first. */
    suspend fun unreadMessages(peer: String): List<ChatMsg> {
        val since = lastReadOf(peer)
        val node = ChatPeer.node(peer)
        return dbManager.messagesMeta(peer).filter { !it.deleted && it.from == node && it.ts > since }
            .sortedWith(UnreadMessagesComparator())
    }

    /** The whole conversation with [peer], oldest first. */
    suspend fun conversationHistory(peer: String): List<ChatMsg> =
        dbManager.messagesForChat(peer).filter { !it.deleted }.sortedWith(ConversationHistoryComparator())

    /**
     * Sends a chat message with optional media to [peer]; it is stored at once and queued when
     * the peer can't be reached.
     */
    fun send(
        peer: String,
        text: String?,
        image: Photo? = null,
        video: VideoClip? = null,
        album: Album? = null,
        taxiSignal: String? = null,
        taxiRide: TaxiRide? = null,
        replyTo: ChatMsg? = null,
    ): Job = scope.launch {
        if (text.isNullOrBlank() && image == null && video == null && album == null && taxiRide == null) return@launch
        // A reply carries the quoted message's id, sender and text with its own text.
        val reply = replyTo?.takeIf { taxiSignal == null }?.let { q ->
            json.encodeToString(
                ReplyPayload.serializer(),
                ReplyPayload(q.publicUuid, q.from, copyTextOf(q).orEmpty(), text.orEmpty()),
            )
        }
        val msg = ChatMsg(
            publicUuid = randomId(), from = myNodeId, text = reply ?: text, image = image, video = video, album = album,
            kind = if (reply != null) MsgKinds.MSG_KIND_REPLY else taxiSignal, taxi = taxiRide, ts = nowMillis(),
        )
        dbManager.appendMessage(peer, msg)
        _msgStatus.update { it + (msg.publicUuid to MsgStatus.SENDING) }
        refreshConversations()
        refreshMessages(peer)
        val node = ChatPeer.node(peer)
        val sent = runCatching { (eventManager as P2PEngine).sendChat(node, msg) }.isSuccess
        markReachable(node, sent)
        _msgStatus.update { it + (msg.publicUuid to if (sent) MsgStatus.SENT else MsgStatus.FAILED) }
        if (!sent) {
            queueOutbox(node, msg, false)
            // Online peers keep it for the peer until it shows up again.
            relayOut(node, msg)
        }
    }

    /** Keeps [msg] for [peer] until it can be sent; a message already queued is kept once. */
    fun queueOutbox(peer: String, msg: ChatMsg, public: Boolean = true) {
        outbox.compute(peer) { _, q ->
            val list = q.orEmpty()
            if (list.any { it.first.publicUuid == msg.publicUuid && it.first.kind == msg.kind }) list
            else list + (msg to public)
        }
    }

    /**
     * Sends what waits for [peer], plain messages first. Without [force] only a peer heard from
     * within the online window is tried. What fails stays queued.
     */
    suspend fun flushOutbox(peer: String, force: Boolean = false) {
        if (!force && !isPeerOnline(peer)) return
        deliverRelaySpool(peer)
        val queued = outbox.remove(peer) ?: return
        val now = nowMillis()
        val failed = mutableListOf<Pair<ChatMsg, Boolean>>()
        for (item in queued.sortedWith(compareBy(flushOutboxKindComparator()) { it.first })) {
            val (msg, public) = item
            // A public post that is no longer alive is not worth sending.
            if (public && !msg.publicAlive(now)) continue
            val ok = runCatching { (eventManager as P2PEngine).sendChat(peer, msg) }.isSuccess
            if (ok) {
                if (msg.from == myNodeId) _msgStatus.update { it + (msg.publicUuid to MsgStatus.SENT) }
            } else {
                failed += item
            }
        }
        markReachable(peer, failed.isEmpty())
        if (failed.isNotEmpty()) outbox.merge(peer, failed) { a, b -> b + a }
    }

    /** A chat message from [from]: kept in its conversation, whose list is refreshed. */
    private suspend fun receiveChat(from: String, msg: ChatMsg, ev: PeerEvent.Chat) {
        if (msg.from != from) return
        if (dbManager.message(from, msg.publicUuid) != null) return
        dbManager.appendMessage(from, msg.copy(localTs = nowMillis()))
        if (msg.kind == MsgKinds.MSG_KIND_ALBUM_GRANT) onAlbumGrant(from, msg)
        // The business answers an order with its receipt, which shows the buyer how to pay.
        if (msg.kind == MsgKinds.MSG_KIND_ORDER) msg.order?.let { scope.launch { sendOrderKind(from, MsgKinds.MSG_KIND_ORDER_PAY, msg.text.orEmpty(), it) } }
        ensureProfileForChatFirst(ev)
        if (openPeer == from) markRead(from)
        refreshMessages(from)
        refreshConversations()
        flushOutbox(from)
        // An SOS raises its own notification.
        if (msg.kind != MsgKinds.MSG_KIND_SOS) {
            val unread = _conversations.value.firstOrNull { it.peer == from }?.unread ?: 1
            notifyInTray(from, brandEvritro(previewText(msg, previewLabels())), unread, chatPeer = from)
        }
    }

    private val _messages = MutableStateFlow<List<ChatMsg>>(emptyList())

    /** Messages of the open chat, oldest first; [loadOlderMessages] adds the page before them. */
    val messages: StateFlow<List<ChatMsg>> = _messages.asStateFlow()

    /** Whether the open chat may have messages older than those in [messages]. */
    private var olderMessagesLeft = true

    /** Rereads the newest page of [owner]'s chat into [messages] when that chat is open. */
    suspend fun refreshMessages(owner: String) {
        if (openPeer != owner) return
        val have = _messages.value.size.coerceAtLeast(CHAT_PAGE)
        val page = dbManager.messagesForChatPage(owner, Long.MAX_VALUE, have).filter { !it.deleted }
        if (openPeer != owner) return
        _messages.value = page
        olderMessagesLeft = page.size >= have
    }

    /** Adds the page of messages before the oldest one shown in the open chat. */
    suspend fun loadOlderMessages() {
        val peer = openPeer ?: return
        if (!olderMessagesLeft) return
        val oldest = _messages.value.firstOrNull()?.let { ChatOrder.sendTimeOf(it) } ?: Long.MAX_VALUE
        val page = dbManager.messagesForChatPage(peer, oldest, CHAT_PAGE).filter { !it.deleted }
        if (openPeer != peer) return
        olderMessagesLeft = page.size >= CHAT_PAGE
        _messages.update { shown -> (page + shown).distinctBy { it.publicUuid } }
    }

    /**
     * Sends [bytes] as the file [name] to [peer]: its parts go through the content outbox, and a
     * chat message of kind "file" tells the peer its name and transfer id.
     */
    suspend fun sendFile(peer: String, name: String, bytes: ByteArray): FileSendResult {
        val node = ChatPeer.node(peer)
        if (bytes.size > FILE_MAX_BYTES) return FileSendResult.TOO_BIG
        if (node.isBlank() || isMe(node)) return FileSendResult.UNKNOWN_PEER
        val ver = peerAppVer(node) ?: return FileSendResult.UNKNOWN_PEER
        if (isNewerVersion(MinAppVersions.FILE_MIN_APP_VERSION, ver)) return FileSendResult.OLD_PEER
        val tid = randomId()
        contentProvider.enqueueMediaParts(node, tid, bytes)
        val payload = json.encodeToString(FilePayload.serializer(), FilePayload(name, tid))
        val msg = ChatMsg(
            publicUuid = randomId(), from = myNodeId, text = payload, kind = MsgKinds.MSG_KIND_FILE, ts = nowMillis(),
        )
        dbManager.appendMessage(peer, msg)
        _msgStatus.update { it + (msg.publicUuid to MsgStatus.SENDING) }
        refreshConversations()
        refreshMessages(peer)
        val sent = runCatching { (eventManager as P2PEngine).sendChat(node, msg) }.isSuccess
        _msgStatus.update { it + (msg.publicUuid to if (sent) MsgStatus.SENT else MsgStatus.FAILED) }
        if (!sent) queueOutbox(node, msg, false)
        return FileSendResult.SENT
    }

    /**
     * The bytes of the file sent or received under transfer [tid]: assembled once all parts
     * arrived, or put together from the parts kept for sending; null until all parts are here.
     */
    suspend fun fileBytes(tid: String): ByteArray? =
        contentProvider.readyMedia(tid)
            ?: contentProvider.mediaAssembler.assemble(tid)
            // The parts may have just been assembled and dropped between the two reads.
            ?: contentProvider.readyMedia(tid)

    /** A photo or video of [peer]'s chat stored under [id]. */
    suspend fun chatMediaBytes(peer: String, id: String): ByteArray? = dbManager.media(peer, id)

    /** The thumbnail frames of the video [id] of [peer]'s chat, null when none are kept. */
    suspend fun chatVideoThumbs(peer: String, id: String): List<ByteArray>? =
        dbManager.videoThumbs(peer, id).takeIf { it.isNotEmpty() }

    /** Deletes the whole conversation with [peer] here. */
    fun deleteConversation(peer: String): Job = scope.launch {
        dbManager.softDeleteConversation(peer)
        lastRead.remove(peer)
        if (openPeer == peer) _messages.value = emptyList()
        refreshConversations()
    }

    /**
     * Deletes own last message to [peer] here and asks the peer to delete it too (peers from
     * [MinAppVersions.MSG_DELETE_MIN_APP_VERSION] on).
     */
    fun deleteLastMessage(peer: String): Job = scope.launch {
        val last = dbManager.messagesMeta(peer).filter { !it.deleted && it.from == myNodeId }
            .maxWithOrNull(ChatOrder.BY_SEND_TIME) ?: return@launch
        dbManager.softDeleteMessage(peer, last.publicUuid)
        refreshMessages(peer)
        refreshConversations()
        val node = ChatPeer.node(peer)
        val ver = peerAppVer(node)
        if (ver != null && isNewerVersion(MinAppVersions.MSG_DELETE_MIN_APP_VERSION, ver)) return@launch
        val del = ChatMsg(
            publicUuid = randomId(), from = myNodeId, text = last.publicUuid, kind = MsgKinds.MSG_KIND_MSG_DELETE,
            ts = nowMillis(),
        )
        sendWireToPeer(node, del)
    }

    /** Sends [wire] to [peer] now, or keeps it in the outbox when the peer can't be reached. */
    suspend fun sendWireToPeer(peer: String, wire: ChatMsg) {
        val ok = runCatching { (eventManager as P2PEngine).sendChat(peer, wire) }.isSuccess
        if (!ok) queueOutbox(peer, wire, false)
    }

    /** Numbers [peer] wrote in the chat, each once. */
    suspend fun phonesFromChat(peer: String): List<String> {
        val node = ChatPeer.node(peer)
        return dbManager.messagesMeta(peer).filter { !it.deleted && it.from == node }
            .flatMap { allPhones(it.text) }
            .distinctBy { phoneKey(it) }
    }

    private val notes = ConcurrentHashMap<String, String>()

    /** Own private note about [node]; empty when there is none. */
    suspend fun getNote(node: String): String =
        notes[node] ?: dbManager.getValue(NOTE_KEY + node).orEmpty().also { notes[node] = it }

    /** Keeps [text] as the note about [node]; blank text removes it. */
    fun setNote(node: String, text: String) {
        notes[node] = text
        scope.launch { dbManager.putValue(NOTE_KEY + node, text) }
    }

    /** The name [peer]'s conversation goes by, when there is one with it. */
    fun contactAlias(peer: String): String? =
        _conversations.value.firstOrNull { ChatPeer.node(it.peer) == peer }?.name?.takeIf { it.isNotBlank() }

    /**
     * Shares own delivery address with [peer] for [WireLimits.ADDRESS_GRANT_TTL_MS]: the grant is
     * kept in the chat and sent to the peer.
     */
    fun grantAddress(peer: String): Job = scope.launch {
        val node = ChatPeer.node(peer)
        val address = locateAddress() ?: return@launch
        val msg = ChatMsg(
            publicUuid = randomId(), from = myNodeId, text = address, kind = MsgKinds.MSG_KIND_ADDRESS_GRANT,
            ts = nowMillis(),
        )
        dbManager.appendMessage(peer, msg)
        refreshMessages(peer)
        refreshConversations()
        sendWireToPeer(node, msg)
    }

    /** Whether [post] is a group post of someone else mentioning me, recent and not seen yet. */
    fun isUnseenGroupMention(post: ChatMsg, seenEvents: Collection<String>): Boolean {
        val mention = post.mention ?: return false
        return !isMe(post.from) && isMe(mention) && nowMillis() - post.ts < WireLimits.PUBLIC_POST_TTL_MS &&
            "gmention:${post.publicUuid}" !in seenEvents
    }

    /** Opens the public group chat of a `<code>|<post id>` link. */
    fun openPublicGroupById(spec: String?) {
        if (spec.isNullOrBlank()) return
        DeepLinks.openPublic.value = true
        DeepLinks.openGroupMsg.value = spec
    }

    /**
     * Own messages left SENDING by a run that ended before they went out: those not queued are
     * marked failed, so they can be sent again.
     */
    fun recoverOrphanedSendingMessages() {
        val queued = outbox.values.flatten().map { it.first.publicUuid }.toSet()
        _msgStatus.update { m ->
            m.mapValues { (id, s) -> if (s == MsgStatus.SENDING && id !in queued) MsgStatus.FAILED else s }
        }
    }

    /**
     * Sends [msg] for [peer] through online peers when [peer] itself can't be reached: sealed for
     * [peer] into a [RelayEnvelope] that a relay keeps until [peer] shows up.
     */
    suspend fun relayOut(peer: String, msg: ChatMsg) {
        val inner = eventManager.signRelayInner(msg)
        val sealed = eventManager.sealFor(peer, json.encodeToString(ChatMsg.serializer(), inner).encodeToByteArray())
        val env = RelayEnvelope(to = peer, id = msg.publicUuid, ts = msg.ts, box = Base64.getEncoder().encodeToString(sealed))
        val payload = json.encodeToString(RelayEnvelope.serializer(), env)
        val now = nowMillis()
        val relays = seen.entries
            .filter { (node, a) -> node != peer && !isMe(node) && node !in banned && a.isOnlineNow(now) }
            .sortedWith(relayOutSortedByDescending)
            .take(RELAY_FANOUT)
        for ((node, _) in relays) {
            val wire = ChatMsg(
                publicUuid = randomId(), from = myNodeId, text = payload, kind = MsgKinds.MSG_KIND_RELAY_STORE,
                ts = now,
            )
            runCatching { (eventManager as P2PEngine).sendChat(node, wire) }
        }
    }

    /** Opens a relay envelope addressed to us: the sealed message is kept as if sent directly. */
    suspend fun openRelayEnvelope(from: String, payload: String) {
        val env = runCatching { json.decodeFromString(RelayEnvelope.serializer(), payload) }.getOrNull() ?: return
        if (env.to != myNodeId) return
        val plain = runCatching { eventManager.unseal(Base64.getDecoder().decode(env.box)) }.getOrNull() ?: return
        val msg = runCatching { json.decodeFromString(ChatMsg.serializer(), plain.decodeToString()) }.getOrNull() ?: return
        if (msg.publicUuid != env.id || msg.from in banned || isMe(msg.from)) return
        if (!eventManager.verifyMsgSig(msg)) return
        if (dbManager.message(msg.from, msg.publicUuid) == null) {
            dbManager.appendMessage(msg.from, msg.copy(localTs = nowMillis()))
            ensureProfile(msg.from)
            if (openPeer == msg.from) markRead(msg.from)
            refreshMessages(msg.from)
            refreshConversations()
        }
        // The relay drops its copy, the sender learns it arrived.
        for (to in setOf(from, msg.from)) {
            val ack = ChatMsg(
                publicUuid = randomId(), from = myNodeId, text = env.id, kind = MsgKinds.MSG_KIND_RELAY_ACK, ts = nowMillis(),
            )
            runCatching { (eventManager as P2PEngine).sendChat(to, ack) }
        }
    }

    /** Hands [peer] the relay envelopes kept here for it. */
    private suspend fun deliverRelaySpool(peer: String) {
        val kept = dbManager.messagesMeta(RELAY_SPOOL).filter { !it.deleted }
        for (m in kept) {
            val env = runCatching { json.decodeFromString(RelayEnvelope.serializer(), m.text.orEmpty()) }.getOrNull()
            if (env == null) {
                dbManager.deleteMessage(RELAY_SPOOL, m.publicUuid)
                continue
            }
            if (env.to != peer) continue
            val wire = ChatMsg(
                publicUuid = randomId(), from = myNodeId, text = m.text, kind = MsgKinds.MSG_KIND_RELAY_DELIVER,
                ts = nowMillis(),
            )
            if (runCatching { (eventManager as P2PEngine).sendChat(peer, wire) }.isFailure) return
        }
    }

    /**
     * Chat kinds that change what is stored rather than being shown: deletes, group joins and
     * leaves, relay envelopes and acks. True when [msg] was one of them.
     */
    internal suspend fun onChatControl(from: String, msg: ChatMsg): Boolean {
        when (msg.kind) {
            MsgKinds.MSG_KIND_MSG_DELETE -> {
                val id = msg.text.orEmpty()
                val m = dbManager.message(from, id) ?: return true
                if (m.from != from) return true
                dbManager.softDeleteMessage(from, id)
                refreshMessages(from)
                refreshConversations()
            }
            MsgKinds.MSG_KIND_GROUP_JOIN -> updateGroup(msg.text.orEmpty()) { g ->
                if (from in g.members) g else g.copy(members = g.members + from)
            }
            MsgKinds.MSG_KIND_GROUP_LEAVE -> updateGroup(msg.text.orEmpty()) { g -> g.copy(members = g.members - from) }
            MsgKinds.MSG_KIND_RELAY_STORE -> acceptRelayEnvelopeBody(msg.text.orEmpty(), from)
            MsgKinds.MSG_KIND_BLOCK_REPORT, MsgKinds.MSG_KIND_SPAM_CLEAR -> onSpamControl(from, msg)
            MsgKinds.MSG_KIND_CARD_FETCH, MsgKinds.MSG_KIND_CARD_REPLY -> onWorkerCardControl(from, msg)
            MsgKinds.MSG_KIND_RELAY_DELIVER -> openRelayEnvelope(from, msg.text.orEmpty())
            MsgKinds.MSG_KIND_REACTION -> msg.text.orEmpty().let { t ->
                setChatReaction(t.substringBefore("\n"), from, t.substringAfter("\n", ""))
            }
            MsgKinds.MSG_KIND_READ -> {
                val upTo = msg.text?.toLongOrNull() ?: return true
                val read = dbManager.messagesMeta(from).filter { it.from == myNodeId && it.ts <= upTo }
                _msgStatus.update { s -> s + read.associate { it.publicUuid to MsgStatus.READ } }
            }
            MsgKinds.MSG_KIND_RELAY_ACK -> {
                val id = msg.text.orEmpty()
                if (id in _msgStatus.value) _msgStatus.update { it + (id to MsgStatus.RECEIVED) }
                if (dbManager.message(RELAY_SPOOL, id) != null) dbManager.deleteMessage(RELAY_SPOOL, id)
            }
            else -> return false
        }
        return true
    }

    private val _groups = MutableStateFlow<List<Group>>(emptyList())

    /** Private groups this node is a member of, newest first. */
    val groups: StateFlow<List<Group>> = _groups.asStateFlow()

    private val _groupsReady = MutableStateFlow(false)

    /** True once [groups] has been read from the store. */
    val groupsReady: StateFlow<Boolean> = _groupsReady.asStateFlow()

    private suspend fun loadGroups() {
        val raw = dbManager.getValue(GROUPS_KEY)
        _groups.value = raw?.let { runCatching { json.decodeFromString(ListSerializer(Group.serializer()), it) }.getOrNull() }
            .orEmpty()
        _groupsReady.value = true
    }

    private suspend fun saveGroups(list: List<Group>) {
        _groups.value = list.sortedByDescending { it.ts }
        dbManager.putValue(GROUPS_KEY, json.encodeToString(ListSerializer(Group.serializer()), _groups.value))
    }

    private suspend fun updateGroup(id: String, change: (Group) -> Group) {
        if (!_groupsReady.value) loadGroups()
        val g = _groups.value.firstOrNull { it.id == id } ?: return
        saveGroups(_groups.value.map { if (it.id == id) change(g) else it })
    }

    /** Creates a private group owned by this node, with this node as its only member. */
    fun createGroup(name: String, desc: String, photo: Photo?): Job = scope.launch {
        if (!_groupsReady.value) loadGroups()
        val g = Group(
            id = randomId(), name = name.trim(), description = desc.trim(), photo = photo, owner = myNodeId,
            members = listOf(myNodeId), ts = nowMillis(),
        )
        saveGroups(_groups.value + g)
    }

    /** Invites [peer] into the group [groupId]: the group travels in a "group_invite" chat message. */
    fun inviteToGroup(peer: String, groupId: String): Job = scope.launch {
        if (!_groupsReady.value) loadGroups()
        val g = _groups.value.firstOrNull { it.id == groupId } ?: return@launch
        val node = ChatPeer.node(peer)
        val ver = peerAppVer(node)
        if (ver != null && isNewerVersion(MinAppVersions.GROUPS_MIN_APP_VERSION, ver)) return@launch
        val msg = ChatMsg(
            publicUuid = randomId(), from = myNodeId, text = json.encodeToString(Group.serializer(), g),
            kind = MsgKinds.MSG_KIND_GROUP_INVITE, ts = nowMillis(),
        )
        dbManager.appendMessage(node, msg)
        refreshMessages(node)
        refreshConversations()
        sendWireToPeer(node, msg)
    }

    /** Joins the group of an invite ([json] as the invite carried it) and tells its members. */
    fun acceptGroupInvite(json: String): Job = scope.launch {
        val g = runCatching { this@AppState.json.decodeFromString(Group.serializer(), json) }.getOrNull() ?: return@launch
        if (!_groupsReady.value) loadGroups()
        val joined = g.copy(members = (g.members + myNodeId).distinct())
        saveGroups(_groups.value.filter { it.id != g.id } + joined)
        for (m in joined.members.filter { !isMe(it) }) {
            sendWireToPeer(m, ChatMsg(
                publicUuid = randomId(), from = myNodeId, text = g.id, kind = MsgKinds.MSG_KIND_GROUP_JOIN, ts = nowMillis(),
            ))
        }
    }

    /** Leaves the group [id]: it is dropped here and its members are told. */
    fun leaveGroup(id: String): Job = scope.launch {
        if (!_groupsReady.value) loadGroups()
        val g = _groups.value.firstOrNull { it.id == id } ?: return@launch
        saveGroups(_groups.value.filter { it.id != id })
        for (m in g.members.filter { !isMe(it) }) {
            sendWireToPeer(m, ChatMsg(
                publicUuid = randomId(), from = myNodeId, text = id, kind = MsgKinds.MSG_KIND_GROUP_LEAVE, ts = nowMillis(),
            ))
        }
    }

    /** The photo of the group [id], fetched from its owner when only its id is known here. */
    suspend fun ensureGroupPhoto(id: String): ByteArray? {
        if (!_groupsReady.value) loadGroups()
        val g = _groups.value.firstOrNull { it.id == id } ?: return null
        val photo = g.photo ?: return null
        if (photo.bytes.isNotEmpty()) return photo.bytes
        val bytes = runCatching { eventManager.fetchPhoto(g.owner, photo.id) }.getOrNull() ?: return null
        updateGroup(id) { it.copy(photo = photo.copy(bytes = bytes)) }
        return bytes
    }

    private val CHAT_PAGE = 40
    private val RELAY_FANOUT = 3

    /** Largest file sent in a chat: within what one transfer frame may carry. */
    private val FILE_MAX_BYTES = 32 * 1024 * 1024

    init {
        scope.launch { loadGroups() }
    }

    /** Phrases sent before, most recent first, each once. */
    val phraseHistory: StateFlow<List<String>> get() = _phraseHistory.asStateFlow()

    private val _phraseHistory = MutableStateFlow<List<String>>(emptyList())

    /** Puts [phrase] first in [phraseHistory] and keeps the list. */
    fun recordSentPhrase(phrase: String) {
        val p = phrase.trim()
        if (p.isEmpty()) return
        _phraseHistory.update { (listOf(p) + it.filter { old -> old != p }).take(PHRASES_KEPT) }
        scope.launch { dbManager.putValue(PHRASES_KEY, json.encodeToString(phrasesSerializer, _phraseHistory.value)) }
    }

    private val phrasesSerializer = ListSerializer(String.serializer())
    private val PHRASES_KEPT = 30

    init {
        scope.launch {
            val kept = dbManager.getValue(PHRASES_KEY) ?: return@launch
            _phraseHistory.value = runCatching { json.decodeFromString(phrasesSerializer, kept) }.getOrDefault(emptyList())
        }
    }

    /** [p] ready to go into a chat message: null when it holds no picture or is over the size sent. */
    suspend fun attachPhoto(p: Photo): Photo? = p.takeIf { it.bytes.isNotEmpty() && it.bytes.size <= FILE_MAX_BYTES }

    /** [v] ready to go into a chat message: null when it holds no video or is over the size sent. */
    suspend fun attachVideo(v: VideoClip): VideoClip? = v.takeIf { it.bytes.isNotEmpty() && it.bytes.size <= FILE_MAX_BYTES }

    // groups screen

    /** [id]'s cached profile; one carrying only the peer's known name while none is cached. */
    fun resolveUser(id: String): Profile = _profiles.value[id] ?: Profile(nodeId = id, displayName = peerName(id).orEmpty())

    internal val _chatReactions = MutableStateFlow<Map<String, Map<String, String>>>(emptyMap())

    /** Reactions on chat messages while the app runs: message id to (reacting node to emoji). */
    val chatReactions: StateFlow<Map<String, Map<String, String>>> = _chatReactions.asStateFlow()

    /**
     * Reacts to [msg] in [peer]'s chat with [emoji]: kept here and sent to the peer as a "reaction"
     * message whose text is the message id, a newline and the emoji.
     */
    fun reactToMessage(peer: String, msg: ChatMsg, emoji: String): Job = scope.launch {
        setChatReaction(msg.publicUuid, myNodeId, emoji)
        val wire = ChatMsg(
            publicUuid = randomId(), from = myNodeId, text = "${msg.publicUuid}\n$emoji", kind = MsgKinds.MSG_KIND_REACTION,
            ts = nowMillis(),
        )
        sendWireToPeer(ChatPeer.node(peer), wire)
    }

    /** [node]'s reaction on message [msgId] becomes [emoji]. */
    private fun setChatReaction(msgId: String, node: String, emoji: String) {
        _chatReactions.update { it + (msgId to (it[msgId].orEmpty() + (node to emoji))) }
    }

    // ---- FOLLOW/TIMELINE/PUBLIC ----

    internal val _publicPosts = MutableStateFlow<List<ChatMsg>>(emptyList())

    /** Public wall posts, newest first. */
    val publicPosts: StateFlow<List<ChatMsg>> = _publicPosts.asStateFlow()

    private val _followedPrivatePosts = MutableStateFlow<List<ChatMsg>>(emptyList())

    /** Private timeline posts of the people followed, newest first. */
    val followedPrivatePosts: StateFlow<List<ChatMsg>> = _followedPrivatePosts.asStateFlow()

    /** Whether own profile is complete enough to post on the public wall. */
    suspend fun canPostPublic(): Boolean = _myProfile.value.isComplete() && !_outdated.value

    /** Rereads the wall, boards and topics from the store: posts that are alive, newest first. */
    fun refreshPublic(): Job = scope.launch {
        val now = nowMillis()
        _publicPosts.value = dbManager.messagesMeta(PUBLIC_STORE)
            .filter { !it.deleted && it.from !in banned }
            .filter { !(_timelineTtl.value && !it.publicAlive(now)) }
            .distinctBy { it.publicUuid }
            .sortedByDescending { it.ts }
        _followedPrivatePosts.value = dbManager.messagesMeta(PRIVATE_FEED_STORE)
            .filter { !it.deleted && it.from !in banned && !isMe(it.from) }
            .distinctBy { it.publicUuid }
            .sortedByDescending { it.ts }
        // Authors whose profiles are not known yet are looked up, so their posts can show.
        val missing = (_publicPosts.value + _followedPrivatePosts.value).map { it.from }
            .filter { !isMe(it) && it !in _profiles.value }.distinct()
        if (missing.isNotEmpty()) scope.launch { EnsureAuthorProfilesAction(missing, this@AppState)() }
    }

    /**
     * Posts [text] (with an optional photo, taxi ride, album or job) on the public wall, or on the board or topic [group]
     * answering [mention]: signed, kept, and sent to every peer online nearby; those not reached get it from the outbox.
     */
    fun sendPublic(
        text: String,
        image: Photo? = null,
        taxi: TaxiRide? = null,
        album: Album? = null,
        fromCli: Boolean = false,
        asBusiness: Boolean = false,
        job: JobPost? = null,
        group: String? = null,
        mention: String? = null,
    ): Job = scope.launch {
        val msg = eventManager.signMsg(
            ChatMsg(
                publicUuid = randomId(), from = myNodeId, text = text, image = image, album = album, taxi = taxi,
                kind = MsgKinds.MSG_KIND_PUBLIC, ts = nowMillis(), asBusiness = asBusiness, job = job, group = group,
                mention = mention,
            ),
        )
        dbManager.appendMessage(PUBLIC_STORE, msg)
        // An own ride request is kept in the taxi history under its post id.
        taxi?.let { t ->
            recordTaxiHistory(
                TaxiHistoryEntry(
                    id = msg.publicUuid, from = t.from, to = t.to, at = t.at, createdAt = msg.ts,
                    lat = t.lat, lng = t.lng, toLat = t.toLat, toLng = t.toLng,
                ),
            )
        }
        refreshPublic().join()
        if (fromCli) println("public: post ${msg.publicUuid.take(8)} z CLI")
        val now = nowMillis()
        seen.values.filter { !isMe(it.nodeId) && it.nodeId !in banned && it.isOnlineNow(now) }
            .forEach { a -> sendPublicRetry(this@AppState, a.nodeId, msg) }
    }

    /** Deletes own public post [publicUuid] here and at the peers online. */
    fun deletePublicPost(publicUuid: String): Job = scope.launch {
        val post = dbManager.message(PUBLIC_STORE, publicUuid) ?: return@launch
        if (!isMe(post.from)) return@launch
        dbManager.softDeleteMessage(PUBLIC_STORE, publicUuid)
        refreshPublic().join()
        val del = eventManager.signMsg(
            ChatMsg(
                publicUuid = publicUuid, from = myNodeId, kind = MsgKinds.MSG_KIND_PUBLIC_DELETE, ts = nowMillis(),
            ),
        )
        val now = nowMillis()
        seen.values.filter { !isMe(it.nodeId) && it.isOnlineNow(now) }
            .forEach { a -> sendPublicRetry(this@AppState, a.nodeId, del) }
    }

    internal val _followers = MutableStateFlow<Set<String>>(emptySet())

    /** Nodes that follow this one and may read its private timeline. */
    val followers: StateFlow<Set<String>> = _followers.asStateFlow()

    internal val _following = MutableStateFlow<Set<String>>(emptySet())

    internal val _followRequestsIn = MutableStateFlow<Map<String, Long>>(emptyMap())

    /** Follow requests received, by node, with when they came. */
    val followRequestsIn: StateFlow<Map<String, Long>> = _followRequestsIn.asStateFlow()

    internal val _followRequestsOut = MutableStateFlow<Set<String>>(emptySet())

    internal val _followInvitesIn = MutableStateFlow<Map<String, Long>>(emptyMap())

    /** Follow invites received, by node, with when they came. */
    val followInvitesIn: StateFlow<Map<String, Long>> = _followInvitesIn.asStateFlow()

    internal val _followInvitesOut = MutableStateFlow<Set<String>>(emptySet())

    /** Nodes invited to follow this one, not yet answered. */
    val followInvitesOut: StateFlow<Set<String>> = _followInvitesOut.asStateFlow()

    internal val _myPrivateTimeline = MutableStateFlow<List<ChatMsg>>(emptyList())

    /** Own private timeline, newest first. */
    val myPrivateTimeline: StateFlow<List<ChatMsg>> = _myPrivateTimeline.asStateFlow()

    /** Per followed node: when its private timeline was last fetched. */
    internal val privateFetchAt: MutableMap<String, Long> = ConcurrentHashMap()

    /** Keeps the follow sets. */
    suspend fun persistFollow() {
        dbManager.putValue(FOLLOWERS_KEY, _followers.value.joinToString("\n"))
        dbManager.putValue(FOLLOWING_KEY, _following.value.joinToString("\n"))
        dbManager.putValue(FOLLOW_REQ_OUT_KEY, _followRequestsOut.value.joinToString("\n"))
        dbManager.putValue(FOLLOW_INV_OUT_KEY, _followInvitesOut.value.joinToString("\n"))
        dbManager.putValue(FOLLOW_REQ_IN_KEY, _followRequestsIn.value.entries.joinToString("\n") { "${it.key}|${it.value}" })
        dbManager.putValue(FOLLOW_INV_IN_KEY, _followInvitesIn.value.entries.joinToString("\n") { "${it.key}|${it.value}" })
    }

    /** True when [node] announces an app too old for following. */
    fun followKnownUnsupported(node: String): Boolean =
        peerAppVer(node)?.let { isNewerVersion(MinAppVersions.FOLLOW_MIN_APP_VERSION, it) } == true

    /** True when [node] announces an app that knows following. */
    fun followSupported(node: String): Boolean =
        peerAppVer(node)?.let { !isNewerVersion(MinAppVersions.FOLLOW_MIN_APP_VERSION, it) } == true

    /** Sends the follow control [kind] to [node]. */
    suspend fun sendFollowKind(node: String, kind: String) {
        sendWireToPeer(node, ChatMsg(publicUuid = randomId(), from = myNodeId, kind = kind, ts = nowMillis()))
    }

    /** Grants [node]'s follow request: it may read the private timeline from now on. */
    fun approveFollower(node: String) {
        scope.launch {
            _followRequestsIn.value = _followRequestsIn.value - node
            _followers.value = _followers.value + node
            persistFollow()
            sendFollowKind(node, MsgKinds.MSG_KIND_FOLLOW_APPROVE)
        }
    }

    /** Refuses [node]'s follow request. */
    fun denyFollower(node: String) {
        scope.launch {
            _followRequestsIn.value = _followRequestsIn.value - node
            persistFollow()
            sendFollowKind(node, MsgKinds.MSG_KIND_FOLLOW_DENY)
        }
    }

    /** Takes [node] off the followers; it reads the private timeline no more. */
    fun revokeFollower(node: String) {
        scope.launch {
            _followers.value = _followers.value - node
            persistFollow()
            sendFollowKind(node, MsgKinds.MSG_KIND_FOLLOW_REVOKE)
        }
    }

    private val followKinds = setOf(
        MsgKinds.MSG_KIND_FOLLOW_REQUEST, MsgKinds.MSG_KIND_FOLLOW_APPROVE, MsgKinds.MSG_KIND_FOLLOW_DENY,
        MsgKinds.MSG_KIND_FOLLOW_REVOKE, MsgKinds.MSG_KIND_FOLLOW_INVITE,
    )

    /** A follow control message from [from]. */
    private suspend fun receiveFollowKind(from: String, msg: ChatMsg) {
        val now = nowMillis()
        when (msg.kind) {
            MsgKinds.MSG_KIND_FOLLOW_REQUEST ->
                // A follower asking again (say after a reinstall) is granted again at once.
                if (from in _followers.value) sendFollowKind(from, MsgKinds.MSG_KIND_FOLLOW_APPROVE)
                else {
                    _followRequestsIn.value = _followRequestsIn.value + (from to now)
                    notifyInTray(from, getString(Res.string.follow_request_notif), followReq = from)
                }
            MsgKinds.MSG_KIND_FOLLOW_APPROVE -> {
                if (from !in _followRequestsOut.value && from !in _following.value) return
                _followRequestsOut.value = _followRequestsOut.value - from
                _following.value = _following.value + from
                scope.launch { refreshPrivateTimelineOf(from) }
                notifyInTray(from, getString(Res.string.follow_show_timeline), profilePrivate = from)
            }
            MsgKinds.MSG_KIND_FOLLOW_DENY -> _followRequestsOut.value = _followRequestsOut.value - from
            MsgKinds.MSG_KIND_FOLLOW_REVOKE -> {
                // a follower taken off, or an invite taken back before it was answered
                _following.value = _following.value - from
                _followInvitesIn.value = _followInvitesIn.value - from
            }
            MsgKinds.MSG_KIND_FOLLOW_INVITE -> _followInvitesIn.value = _followInvitesIn.value + (from to now)
        }
        persistFollow()
        println("follow: ${msg.kind} od ${from.take(10)}")
    }

    /** Logs who asked for the private timeline and what it got. */
    fun auditPrivateRequest(remote: String, granted: Boolean, size: Int) {
        println("follow: private page pro ${remote.take(10)} ${if (granted) "povolena, $size postů" else "odmítnuta"}")
    }

    /** [m] with its photo's bytes read from the private-timeline media when the row keeps none. */
    suspend fun withPrivatePostMedia(m: ChatMsg): ChatMsg {
        val img = m.image ?: return m
        if (img.bytes.isNotEmpty()) return m
        val bytes = dbManager.media(PRIVATE_TIMELINE_STORE, img.id) ?: return m
        return m.copy(image = img.copy(bytes = bytes))
    }

    /** A page's posts with their videos' bytes left out; a follower fetches them one by one. */
    fun withPrivatePageVideos(posts: List<ChatMsg>): List<ChatMsg> =
        posts.map { p -> p.video?.let { v -> p.copy(video = v.copy(bytes = ByteArray(0))) } ?: p }

    /** A page of [peer]'s private timeline older than [beforeTs], null when none came. */
    suspend fun privateTimelinePageOrNull(peer: String, beforeTs: Long): Pair<List<ChatMsg>, Boolean>? =
        privateTimelinePageOrNull2(peer, beforeTs)

    /** Keeps a fetched page of [peer]'s private timeline; posts already kept are not stored again. */
    suspend fun cachePrivateTimeline(peer: String, posts: List<ChatMsg>, more: Boolean) {
        val have = dbManager.messagesFrom(PRIVATE_FEED_STORE, peer).map { it.publicUuid }.toSet()
        posts.filter { it.from == peer && it.publicUuid !in have }
            .forEach { dbManager.appendMessage(PRIVATE_FEED_STORE, it.copy(localTs = nowMillis())) }
        if (more) println("follow: private feed ${peer.take(10)} má další stránky")
    }

    /** The private timeline of [node] as kept here (own: as written). */
    suspend fun privateTimelineOf(node: String): List<ChatMsg> = privateTimelineOf2(node)

    /** Fetches the newest page of [node]'s private timeline now and returns what is kept of it. */
    suspend fun refreshPrivateTimelineOf(node: String): List<ChatMsg>? = refreshPrivateTimelineOfBody(node, true)

    private suspend fun loadFollow() {
        fun set(raw: String?) = raw.orEmpty().lines().filter { it.isNotBlank() }.toSet()
        fun map(raw: String?) = raw.orEmpty().lines().mapNotNull { l ->
            val p = l.split("|")
            if (p.size == 2) p[1].toLongOrNull()?.let { p[0] to it } else null
        }.toMap()
        _followers.value = set(dbManager.getValue(FOLLOWERS_KEY))
        _following.value = set(dbManager.getValue(FOLLOWING_KEY))
        _followRequestsOut.value = set(dbManager.getValue(FOLLOW_REQ_OUT_KEY))
        _followInvitesOut.value = set(dbManager.getValue(FOLLOW_INV_OUT_KEY))
        _followRequestsIn.value = map(dbManager.getValue(FOLLOW_REQ_IN_KEY))
        _followInvitesIn.value = map(dbManager.getValue(FOLLOW_INV_IN_KEY))
        _myPrivateTimeline.value = dbManager.messagesMeta(PRIVATE_TIMELINE_STORE)
            .filter { !it.deleted }.distinctBy { it.publicUuid }.sortedByDescending { it.ts }
    }


    init {
        scope.launch { loadFollow() }
        // The engine serves a follower's private-page asks from here.
        PrivateTimelineGate.resolvePage = { peer, beforeTs, limit -> loadPrivatePage(peer, beforeTs, limit) }
    }

    /** A public post or its deletion from [from], taken when its author's signature holds. */
    private suspend fun receivePublic(from: String, msg: ChatMsg) {
        if (msg.from in banned || !eventManager.verifyMsgSig(msg)) return
        when (msg.kind) {
            MsgKinds.MSG_KIND_PUBLIC -> {
                if (dbManager.message(PUBLIC_STORE, msg.publicUuid) != null) return
                dbManager.appendMessage(PUBLIC_STORE, msg.copy(localTs = nowMillis()))
                ensureProfile(msg.from)
                if (msg.group != null && isUnseenGroupMention(msg, _seenEvents.value)) {
                    notifyInTray(msg.from, msg.text.orEmpty(), groupMsg = "${ChatGroups.canon(msg.group)}|${msg.publicUuid}")
                }
            }
            MsgKinds.MSG_KIND_PUBLIC_DELETE -> {
                val post = dbManager.message(PUBLIC_STORE, msg.publicUuid) ?: return
                if (post.from != msg.from) return
                dbManager.softDeleteMessage(PUBLIC_STORE, msg.publicUuid)
            }
        }
        println("public: ${msg.kind} ${msg.publicUuid.take(8)} od ${from.take(10)}")
        refreshPublic()
    }

    /** When the wall was last looked at; posts newer than this count as missed. */
    internal val _publicSeenAt = MutableStateFlow(0L)

    /** Per `peer|postId`: when that post was last sent to the peer on its ask. */
    internal val publicReqSentAt: MutableMap<String, Long> = ConcurrentHashMap()

    /** Whether [msg] is still alive on the wall at [now]. */
    fun publicAlive(msg: ChatMsg, now: Long): Boolean = msg.publicAlive(now)

    /** [msg] with its photo's bytes read from the wall's media when the row keeps none. */
    suspend fun withPostMedia(msg: ChatMsg): ChatMsg {
        val img = msg.image ?: return msg
        if (img.bytes.isNotEmpty()) return msg
        val bytes = dbManager.media(PUBLIC_STORE, img.id) ?: return msg
        return msg.copy(image = img.copy(bytes = bytes))
    }

    /** [msg] without its video's bytes; the asker fetches them apart. */
    fun withoutVideoBytes(msg: ChatMsg): ChatMsg = msg.withoutVideoBytes()

    /** Accepts [node]'s invite: the invite goes and a follow request is sent to it. */
    fun acceptFollowInvite(node: String) {
        scope.launch {
            _followInvitesIn.value = _followInvitesIn.value - node
            persistFollow()
            requestFollow(this@AppState, node)
        }
    }

    /** Declines [node]'s invite to follow it. */
    fun declineFollowInvite(node: String) {
        scope.launch {
            _followInvitesIn.value = _followInvitesIn.value - node
            persistFollow()
        }
    }

    /** A received invite cancelled from the followers list. */
    fun cancelPublicInvite(node: String) = declineFollowInvite(node)

    /** Takes back the invite sent to [node]. */
    fun cancelFollowInvite(node: String) {
        scope.launch {
            _followInvitesOut.value = _followInvitesOut.value - node
            persistFollow()
            sendFollowKind(node, MsgKinds.MSG_KIND_FOLLOW_REVOKE)
        }
    }

    /** Invites [node] to follow this node. */
    fun inviteFollower(node: String) {
        scope.launch { inviteFollowerJob(node) }
    }

    fun confirmFollowRequest(node: String) = approveFollower(node)

    fun removeFollowRequestIn(node: String) = denyFollower(node)

    fun dismissFollower(node: String) = revokeFollower(node)

    /** Fetches the newest page of followed [node]'s private timeline (at most every five minutes) and rereads the feed. */
    fun fetchFollowedPrivate(node: String) {
        scope.launch {
            refreshPrivateTimelineOfBody(node, false)
            refreshPublic()
        }
    }

    /** Posts [text] on the own private timeline; followers fetch it with its pages. */
    fun sendPrivate(text: String): Job = scope.launch {
        val msg = ChatMsg(publicUuid = randomId(), from = myNodeId, text = text, kind = MsgKinds.MSG_KIND_PUBLIC, ts = nowMillis())
        dbManager.appendMessage(PRIVATE_TIMELINE_STORE, eventManager.signMsg(msg))
        _myPrivateTimeline.value = dbManager.messagesMeta(PRIVATE_TIMELINE_STORE)
            .filter { !it.deleted }.distinctBy { it.publicUuid }.sortedByDescending { it.ts }
    }

    /** Deletes own private-timeline post [publicUuid]; followers get pages without it. */
    fun deletePrivatePost(publicUuid: String) {
        scope.launch {
            dbManager.softDeleteMessage(PRIVATE_TIMELINE_STORE, publicUuid)
            _myPrivateTimeline.value = dbManager.messagesMeta(PRIVATE_TIMELINE_STORE)
                .filter { !it.deleted }.distinctBy { it.publicUuid }.sortedByDescending { it.ts }
        }
    }

    /** Takes own public post [publicUuid] off the wall, here and at the peers online. */
    fun withdrawPublicPost(publicUuid: String) {
        deletePublicPost(publicUuid)
        // An own ride request withdrawn stays in the taxi history as cancelled.
        _taxiHistory.value.firstOrNull { it.id == publicUuid }?.let { cancelTaxiRide(it) }
    }

    /** Marks own public [post] as an alert (or not). */
    fun setPostAlert(post: ChatMsg, alert: Boolean) {
        scope.launch {
            val kept = dbManager.message(PUBLIC_STORE, post.publicUuid) ?: return@launch
            if (!isMe(kept.from)) return@launch
            dbManager.replaceMessage(PUBLIC_STORE, kept.copy(alert = alert))
            refreshPublic()
        }
    }

    /** The wall's posts kept here, expired ones too, newest first. */
    suspend fun publicMoviePosts(): List<ChatMsg> = dbManager.messagesMeta(PUBLIC_STORE)
        .filter { !it.deleted && it.group == null && it.from !in banned }
        .distinctBy { it.publicUuid }
        .sortedByDescending { it.ts }

    /** Pulls the timelines of the peers online now and rereads the wall. */
    fun syncPublicNow() {
        scope.launch {
            val now = nowMillis()
            seen.values.filter { !isMe(it.nodeId) && it.nodeId !in banned && it.isOnlineNow(now) }
                .forEach { a -> runCatching { timelineOf(a.nodeId) } }
            refreshPublic()
        }
    }

    /** Keeps a fetched page of [peer]'s timeline ([onlyPrivate]: of its private one). */
    suspend fun cacheTimeline(peer: String, posts: List<ChatMsg>, onlyPrivate: Boolean?) {
        dbManager.cacheTimelinePosts(peer, onlyPrivate == true, posts)
    }

    /**
     * [node]'s timeline: own posts from the wall; another's fetched from it (only the posts not
     * kept yet), or what is kept here when it can't be reached.
     */
    suspend fun timelineOf(node: String): List<ChatMsg> {
        if (isMe(node)) return recentPublicMessages()
        val have = dbManager.cachedTimelineIds(node, false).map { it.first }
        runCatching { eventManager.fetchTimeline(node, have) }.getOrNull()?.let { (posts, _) ->
            val fresh = posts.filter { it.from == node && it.group == null }
            if (fresh.isNotEmpty()) cacheTimeline(node, fresh, null)
        }
        return dbManager.cachedTimeline(node, false, TIMELINE_LIMIT)
            .filter { !it.deleted }.distinctBy { it.publicUuid }.sortedByDescending { it.ts }
    }

    /** The timeline a profile shows. */
    suspend fun loadTimeline(node: String): List<ChatMsg> = timelineOf(node)

    /** A page of [node]'s private timeline older than [before]; kept pages stand in when it can't be reached. */
    suspend fun privateTimelinePageOf(node: String, before: Long): Pair<List<ChatMsg>, Boolean> {
        privateTimelinePageOrNull(node, before)?.let { (posts, more) ->
            if (!isMe(node)) cachePrivateTimeline(node, posts, more)
            return posts to more
        }
        val kept = dbManager.messagesFrom(PRIVATE_FEED_STORE, node)
            .filter { !it.deleted && it.ts < before }.distinctBy { it.publicUuid }.sortedByDescending { it.ts }
        return kept.take(10) to (kept.size > 10)
    }

    private val TIMELINE_LIMIT = 50

    init {
        // The engine serves peers' timeline asks from the own wall.
        TimelineGate.resolve = { recentPublicMessages() }
        TimelineGate.resolvePage = { beforeTs, limit -> publicMessagePage(beforeTs, limit) }
        scope.launch { dbManager.getValue(PUBLIC_SEEN_KEY)?.toLongOrNull()?.let { _publicSeenAt.value = it } }
    }


    // ---- REACTIONS/SOCIAL ----

    internal val _likedPosts = MutableStateFlow<Set<String>>(emptySet())

    /** Posts of others this node likes. */
    val likedPosts: StateFlow<Set<String>> = _likedPosts.asStateFlow()

    internal val _dislikedPosts = MutableStateFlow<Set<String>>(emptySet())

    /** Posts of others this node dislikes. */
    val dislikedPosts: StateFlow<Set<String>> = _dislikedPosts.asStateFlow()

    internal val _postLikeCounts = MutableStateFlow<Map<String, Int>>(emptyMap())

    /** Like counts of others' posts, by post id. */
    val postLikeCounts: StateFlow<Map<String, Int>> = _postLikeCounts.asStateFlow()

    internal val _postDislikeCounts = MutableStateFlow<Map<String, Int>>(emptyMap())

    /** Dislike counts of posts, by post id. */
    val postDislikeCounts: StateFlow<Map<String, Int>> = _postDislikeCounts.asStateFlow()

    internal val _postLikers = MutableStateFlow<List<PostLikeItem>>(emptyList())

    /** Who liked which of own posts, and when. */
    val postLikers: StateFlow<List<PostLikeItem>> = _postLikers.asStateFlow()

    internal val _postDislikers = MutableStateFlow<List<PostLikeItem>>(emptyList())

    internal val _likedMedia = MutableStateFlow<Set<String>>(emptySet())

    /** Media of others this node likes, as `owner|mediaId`. */
    val likedMedia: StateFlow<Set<String>> = _likedMedia.asStateFlow()

    /** Likes or withdraws the like of [post]; the author hears it and the other peers get it relayed. */
    fun toggleLike(post: ChatMsg) {
        scope.launch { toggleLikeBody(post) }
    }

    /** Dislikes or withdraws the dislike of [post]; its author hears it. */
    fun toggleDislike(post: ChatMsg) {
        scope.launch { toggleDislikeBody(post) }
    }

    /** Likes or withdraws the like of [owner]'s media item [mediaId]. */
    fun toggleMediaLike(owner: String, mediaId: String) {
        scope.launch { toggleMediaLikeBody(owner, mediaId) }
    }

    suspend fun persistLikeCounts() {
        dbManager.putValue(LIKE_COUNTS_KEY, json.encodeToString(countsSerializer, _postLikeCounts.value))
    }

    suspend fun persistDislikeCounts() {
        dbManager.putValue(DISLIKE_COUNTS_KEY, json.encodeToString(countsSerializer, _postDislikeCounts.value))
    }

    /**
     * Tells [to] of a reaction [kind] on post [postId]. A peer announcing an app older than
     * [minVer] doesn't know the kind and gets nothing.
     */
    suspend fun sendReaction(to: String, kind: String, postId: String, minVer: String) {
        if (isMe(to) || to in banned) return
        val ver = peerAppVer(to)
        if (ver != null && isNewerVersion(minVer, ver)) return
        val msg = ChatMsg(publicUuid = randomId(), from = myNodeId, text = postId, kind = kind, ts = nowMillis())
        sendWireToPeer(to, msg)
    }

    /** Sends [msg] also to the other nodes that announce [owner]'s profile key. */
    suspend fun fanoutToSubnodes(owner: String, msg: ChatMsg) {
        val key = seen[owner]?.profileKey?.takeIf { it.isNotBlank() } ?: return
        seen.values.filter { it.nodeId != owner && !isMe(it.nodeId) && it.nodeId !in banned && it.profileKey == key }
            .forEach { sub -> sendWireToPeer(sub.nodeId, msg) }
    }

    /** Whether [publicUuid] is a private-timeline post, own or of someone followed. */
    suspend fun isPrivatePost(publicUuid: String): Boolean =
        dbManager.messageMeta(PRIVATE_TIMELINE_STORE, publicUuid) != null ||
            dbManager.messagesMeta(PRIVATE_FEED_STORE).any { it.publicUuid == publicUuid }

    private val reactionKinds = setOf(
        MsgKinds.MSG_KIND_PUBLIC_LIKE, MsgKinds.MSG_KIND_PUBLIC_LIKE_REVOKE,
        MsgKinds.MSG_KIND_PUBLIC_DISLIKE, MsgKinds.MSG_KIND_PUBLIC_DISLIKE_REVOKE,
    )

    /**
     * A like or dislike (or its withdrawal) by [from] of the post named in [msg]'s text. On own
     * posts it counts who reacted, once per peer; on others' posts (relayed) it moves the count.
     */
    private suspend fun receiveReaction(from: String, msg: ChatMsg) {
        val postId = msg.text.orEmpty()
        if (postId.isBlank()) return
        val like = msg.kind == MsgKinds.MSG_KIND_PUBLIC_LIKE || msg.kind == MsgKinds.MSG_KIND_PUBLIC_LIKE_REVOKE
        val add = msg.kind == MsgKinds.MSG_KIND_PUBLIC_LIKE || msg.kind == MsgKinds.MSG_KIND_PUBLIC_DISLIKE
        val own = dbManager.messageMeta(PUBLIC_STORE, postId)?.from?.let { isMe(it) } == true ||
            dbManager.messageMeta(PRIVATE_TIMELINE_STORE, postId) != null
        if (own) {
            val flow = if (like) _postLikers else _postDislikers
            val had = flow.value.any { it.peer == from && it.postId == postId }
            if (add == had) return
            flow.value = if (add) flow.value + PostLikeItem(from, postId, nowMillis())
            else flow.value.filterNot { it.peer == from && it.postId == postId }
            dbManager.putValue(if (like) LIKERS_KEY else DISLIKERS_KEY, encodeLikers(flow.value))
            if (like && add) notifyInTray(from, getString(Res.string.notif_like), notifKind = NotifKind.LIKES)
        }
        val counts = if (like) _postLikeCounts else _postDislikeCounts
        val cnt = counts.value[postId] ?: 0
        counts.value = counts.value + (postId to (if (add) cnt + 1 else cnt - 1).coerceAtLeast(0))
        if (like) persistLikeCounts() else persistDislikeCounts()
        println("reactions: ${msg.kind} ${postId.take(8)} od ${from.take(10)}")
    }

    private fun encodeLikers(items: List<PostLikeItem>): String =
        items.joinToString("\n") { "${it.peer}|${it.postId}|${it.ts}" }

    private fun decodeLikers(raw: String?): List<PostLikeItem> = raw.orEmpty().lines().mapNotNull { line ->
        val p = line.split("|")
        if (p.size == 3) p[2].toLongOrNull()?.let { PostLikeItem(p[0], p[1], it) } else null
    }

    private val countsSerializer = MapSerializer(String.serializer(), Int.serializer())

    /** Reads the reactions the last session left. */
    private suspend fun loadReactions() {
        fun lines(raw: String?) = raw.orEmpty().lines().filter { it.isNotBlank() }.toSet()
        _likedPosts.value = lines(dbManager.getValue("public_likes_out"))
        _dislikedPosts.value = lines(dbManager.getValue("disliked_posts"))
        _likedMedia.value = lines(dbManager.getValue("media_likes_out"))
        dbManager.getValue(LIKE_COUNTS_KEY)?.let { raw ->
            runCatching { json.decodeFromString(countsSerializer, raw) }.getOrNull()?.let { _postLikeCounts.value = it }
        }
        dbManager.getValue(DISLIKE_COUNTS_KEY)?.let { raw ->
            runCatching { json.decodeFromString(countsSerializer, raw) }.getOrNull()?.let { _postDislikeCounts.value = it }
        }
        _postLikers.value = decodeLikers(dbManager.getValue(LIKERS_KEY))
        _postDislikers.value = decodeLikers(dbManager.getValue(DISLIKERS_KEY))
    }

    init {
        scope.launch { loadReactions() }
    }

    internal val _interestsIn = MutableStateFlow<List<InterestItem>>(emptyList())

    /** Hearts received, one per peer, with when the last came. */
    val interestsIn: StateFlow<List<InterestItem>> = _interestsIn.asStateFlow()

    internal val _interestsOut = MutableStateFlow<Set<String>>(emptySet())

    /** Nodes this one sent a heart to. */
    val interestsOut: StateFlow<Set<String>> = _interestsOut.asStateFlow()

    /** Nodes whose heart this one returned (or that returned this one's). */
    val matches: StateFlow<Set<String>> = combine(_interestsIn, _interestsOut) { inn, out ->
        inn.map { it.peer }.filter { it in out }.toSet()
    }.stateIn(scope, SharingStarted.Eagerly, emptySet())

    internal val _interestsSeenAt = MutableStateFlow(0L)

    /** When the hearts were last looked at. */
    val interestsSeenAt: StateFlow<Long> = _interestsSeenAt.asStateFlow()

    internal val _visitorsIn = MutableStateFlow<List<InterestItem>>(emptyList())

    /** Who visited own profile, one entry per peer with its last visit. */
    val visitorsIn: StateFlow<List<InterestItem>> = _visitorsIn.asStateFlow()

    internal val _visitorsSeenAt = MutableStateFlow(0L)

    /** When the visitors were last looked at. */
    val visitorsSeenAt: StateFlow<Long> = _visitorsSeenAt.asStateFlow()

    private val _likesSeenAt = MutableStateFlow(0L)

    /** When the likes of own posts were last looked at. */
    val likesSeenAt: StateFlow<Long> = _likesSeenAt.asStateFlow()

    internal val _seenEvents = MutableStateFlow<Set<String>>(emptySet())

    /** Keys of single events (heart, visit, like, mention) already opened. */
    val seenEvents: StateFlow<Set<String>> = _seenEvents.asStateFlow()

    private val _dismissedNotifs = MutableStateFlow<Set<String>>(emptySet())

    /** Ids of the notifications the user dismissed. */
    val dismissedNotifs: StateFlow<Set<String>> = _dismissedNotifs.asStateFlow()

    internal val _recentSearches = MutableStateFlow<List<String>>(emptyList())

    /** Last search terms, newest first. */
    val recentSearches: StateFlow<List<String>> = _recentSearches.asStateFlow()

    internal val _behavior = MutableStateFlow<Map<Behavior, BehaviorScore>>(emptyMap())

    /** How much the user chats, browses, hearts and reads timelines, decaying with time. */
    val behavior: StateFlow<Map<Behavior, BehaviorScore>> = _behavior.asStateFlow()

    internal val _missedSummary = MutableStateFlow<List<MissedSection>>(emptyList())

    /** What arrived while the user was away, by section. */
    val missedSummary: StateFlow<List<MissedSection>> = _missedSummary.asStateFlow()

    internal val _missedSummaryReady = MutableStateFlow(false)

    /** True once the missed summary was built from the loaded data. */
    val missedSummaryReady: StateFlow<Boolean> = _missedSummaryReady.asStateFlow()

    internal val _missedFeed = MutableStateFlow<List<FeedEntry>>(emptyList())

    private val _missedSummaryEnabled = MutableStateFlow(true)

    /** Whether the missed summary is offered on return. */
    val missedSummaryEnabled: StateFlow<Boolean> = _missedSummaryEnabled.asStateFlow()

    /** Whether the missed summary was shown this session. */
    var missedSummaryShown: Boolean
        get() = MissedSummaryGate.shown
        set(value) { MissedSummaryGate.shown = value }

    /** Per peer: when the last visit notice went to it. */
    internal val visitsSentAt: MutableMap<String, Long> = ConcurrentHashMap()

    /** Sends [node] a heart; a heart it sent before makes a match. */
    fun sendInterest(node: String) {
        scope.launch {
            if (isMe(node) || node in banned) return@launch
            _interestsOut.value = _interestsOut.value + node
            dbManager.putValue(INTERESTS_OUT_KEY, _interestsOut.value.joinToString("\n"))
            noteBehavior(Behavior.Heart)
            sendWireToPeer(node, ChatMsg(publicUuid = randomId(), from = myNodeId, kind = MsgKinds.MSG_KIND_INTEREST, ts = nowMillis()))
        }
    }

    /** Drops the hearts between this node and [peer]; a heart sent to it is taken back there too. */
    fun deleteInterest(peer: String) {
        scope.launch {
            val sent = peer in _interestsOut.value
            _interestsOut.value = _interestsOut.value - peer
            _interestsIn.value = _interestsIn.value.filterNot { it.peer == peer }
            persistInterests()
            if (sent) sendWireToPeer(
                peer, ChatMsg(publicUuid = randomId(), from = myNodeId, kind = MsgKinds.MSG_KIND_INTEREST_REVOKE, ts = nowMillis()),
            )
        }
    }

    /** Removes [peer] from the visitors. */
    fun deleteVisitor(peer: String) {
        scope.launch {
            _visitorsIn.value = _visitorsIn.value.filterNot { it.peer == peer }
            dbManager.putValue(VISITORS_IN_KEY, encodeItems(_visitorsIn.value))
        }
    }

    /** The visitors count as seen up to now. */
    suspend fun markVisitorsSeen() {
        _visitorsSeenAt.value = nowMillis()
        dbManager.putValue(VISITORS_SEEN_KEY, _visitorsSeenAt.value.toString())
    }

    /** The hearts and likes count as seen up to now. */
    suspend fun markIncomingSeen() {
        val now = nowMillis()
        _interestsSeenAt.value = now
        _likesSeenAt.value = now
        dbManager.putValue(INTERESTS_SEEN_KEY, now.toString())
        dbManager.putValue(LIKES_SEEN_KEY, now.toString())
    }

    /** Marks the single event [id] as opened. */
    fun markEventSeen(id: String) {
        scope.launch {
            if (id in _seenEvents.value) return@launch
            _seenEvents.value = _seenEvents.value + id
            dbManager.putValue(SEEN_EVENTS_KEY, _seenEvents.value.joinToString("\n"))
        }
    }

    /** Opening [peer]'s profile: its hearts and visits count as seen. */
    suspend fun markProfileVisit(peer: String) {
        val keys = _interestsIn.value.filter { it.peer == peer }.map { "interest:${it.peer}|${it.ts}" } +
            _visitorsIn.value.filter { it.peer == peer }.map { "visit:${it.peer}|${it.ts}" }
        if (keys.all { it in _seenEvents.value }) return
        _seenEvents.value = _seenEvents.value + keys
        dbManager.putValue(SEEN_EVENTS_KEY, _seenEvents.value.joinToString("\n"))
    }

    /** [peer]'s profile stayed open: [peer] hears of the visit. */
    suspend fun confirmVisit(peer: String) {
        notifyProfileVisit(peer)
    }

    /** Hides the notification [id] for good. */
    suspend fun dismissNotif(id: String) = dismissNotifOnDisk(id)

    /** Hides the notification [id] and keeps that across restarts. */
    suspend fun dismissNotifOnDisk(id: String) {
        _dismissedNotifs.value = _dismissedNotifs.value + id
        dbManager.putValue(DISMISSED_NOTIFS_KEY, _dismissedNotifs.value.joinToString("\n"))
    }

    /** The user did [b] once more. */
    suspend fun noteBehavior(b: Behavior) {
        val now = nowMillis()
        _behavior.value = _behavior.value + (b to (_behavior.value[b]?.bumped(now) ?: BehaviorScore(1.0, now)))
        dbManager.putValue(BEHAVIOR_KEY, _behavior.value.encode())
    }

    /** The search [query] goes first among the recent searches. */
    fun rememberSearch(query: String) {
        scope.launch { rememberSearchBody(query) }
    }

    /** Whether [prefs] share a family with own preferences (no preferences on either side: yes). */
    fun prefsMatch(prefs: String?): Boolean {
        val theirs = Prefs.split(prefs).mapNotNull { PrefFamily.of(it) }.toSet()
        val mine = Prefs.split(_myProfile.value.prefs).mapNotNull { PrefFamily.of(it) }.toSet()
        return theirs.isEmpty() || mine.isEmpty() || theirs.any { it in mine }
    }

    private val socialKinds = setOf(
        MsgKinds.MSG_KIND_INTEREST, MsgKinds.MSG_KIND_INTEREST_REVOKE, MsgKinds.MSG_KIND_VISIT, MsgKinds.MSG_KIND_PUBLIC_REQ,
    )

    /** A heart, its withdrawal, a profile visit, or an ask for wall posts from [from]. */
    private suspend fun receiveSocial(from: String, msg: ChatMsg) {
        val now = nowMillis()
        when (msg.kind) {
            MsgKinds.MSG_KIND_INTEREST ->
                _interestsIn.value = _interestsIn.value.filterNot { it.peer == from } + InterestItem(from, now)
            MsgKinds.MSG_KIND_INTEREST_REVOKE -> _interestsIn.value = _interestsIn.value.filterNot { it.peer == from }
            MsgKinds.MSG_KIND_VISIT -> {
                _visitorsIn.value = _visitorsIn.value.filterNot { it.peer == from } + InterestItem(from, now)
                dbManager.putValue(VISITORS_IN_KEY, encodeItems(_visitorsIn.value))
            }
            MsgKinds.MSG_KIND_PUBLIC_REQ -> return runPublicReq(msg.text.orEmpty(), from)
        }
        if (msg.kind != MsgKinds.MSG_KIND_VISIT) persistInterests()
        ensureProfile(from)
        println("social: ${msg.kind} od ${from.take(10)}")
        when (msg.kind) {
            MsgKinds.MSG_KIND_INTEREST -> notifyInTray(from, getString(Res.string.notif_heart), notifKind = NotifKind.INTERESTS)
            MsgKinds.MSG_KIND_VISIT -> notifyInTray(from, getString(Res.string.notif_visit), notifKind = NotifKind.VISITS)
        }
    }

    private suspend fun persistInterests() {
        dbManager.putValue(INTERESTS_IN_KEY, encodeItems(_interestsIn.value))
        dbManager.putValue(INTERESTS_OUT_KEY, _interestsOut.value.joinToString("\n"))
    }

    private fun encodeItems(items: List<InterestItem>): String = items.joinToString("\n") { "${it.peer}|${it.ts}" }

    private fun decodeItems(raw: String?): List<InterestItem> = raw.orEmpty().lines().mapNotNull { line ->
        val p = line.split("|")
        if (p.size == 2) p[1].toLongOrNull()?.let { InterestItem(p[0], it) } else null
    }


    /** Reads what the last session left of hearts, visits, seen marks, searches and habits. */
    private suspend fun loadSocial() {
        fun lines(raw: String?) = raw.orEmpty().lines().filter { it.isNotBlank() }
        _interestsIn.value = decodeItems(dbManager.getValue(INTERESTS_IN_KEY))
        _interestsOut.value = lines(dbManager.getValue(INTERESTS_OUT_KEY)).toSet()
        _visitorsIn.value = decodeItems(dbManager.getValue(VISITORS_IN_KEY))
        _interestsSeenAt.value = dbManager.getValue(INTERESTS_SEEN_KEY)?.toLongOrNull() ?: 0L
        _visitorsSeenAt.value = dbManager.getValue(VISITORS_SEEN_KEY)?.toLongOrNull() ?: 0L
        _likesSeenAt.value = dbManager.getValue(LIKES_SEEN_KEY)?.toLongOrNull() ?: 0L
        _seenEvents.value = lines(dbManager.getValue(SEEN_EVENTS_KEY)).toSet()
        _dismissedNotifs.value = lines(dbManager.getValue(DISMISSED_NOTIFS_KEY)).toSet()
        _recentSearches.value = lines(dbManager.getValue("recent_searches"))
        _behavior.value = decodeBehaviorScores(dbManager.getValue(BEHAVIOR_KEY))
        _missedSummaryEnabled.value = dbManager.getValue(MISSED_SUMMARY_KEY) != "0"
        lines(dbManager.getValue("visits_sent")).forEach { l ->
            val p = l.split("|")
            if (p.size == 2) p[1].toLongOrNull()?.let { visitsSentAt[p[0]] = it }
        }
    }

    init {
        scope.launch {
            loadSocial()
            // The summary of what was missed is rebuilt whenever its sources change.
            combine(_conversations, _publicPosts, _interestsIn, _visitorsIn, _nearby) { c, p, i, v, n ->
                MissedSummaryClock(c, p, i, v, n)
            }.collect(MissedSummaryCollector(this@AppState, previewLabels()))
        }
    }

    /** The name a notification about [peer] shows: the chat's alias, else the profile's name. */
    suspend fun notifName(peer: String): String =
        contactAlias(peer) ?: _profiles.value[peer]?.displayName?.takeIf { it.isNotBlank() } ?: peer.take(10)

    /** The photo a notification about [peer] shows, null when none is known. */
    suspend fun notifPhoto(peer: String): ByteArray? =
        _profiles.value[peer]?.photos?.firstOrNull()?.bytes?.takeIf { it.isNotEmpty() }

    /**
     * Shows a system notification from [peer] with [body]; a tap opens the chat [chatKey]. In
     * incognito the sender's photo is left out.
     */
    suspend fun notifyUser(
        peer: String,
        body: String,
        unread: Int = 1,
        peerAvatar: ByteArray? = null,
        chatKey: String? = null,
        incognito: Boolean = false,
    ) {
        notifyMessage(
            name = peer, text = body, unread = unread, photo = if (incognito) null else peerAvatar,
            chatPeer = chatKey, notifKind = NotifKind.NONE, silent = false, groupMsg = null, followReq = null,
            profilePrivate = null,
        )
    }

    /**
     * Shows an event from [peer] as a system notification while the window is hidden in the tray;
     * the shown window has the in-app notification stack. In incognito the photo is left out.
     */
    private suspend fun notifyInTray(
        peer: String, body: String, unread: Int = 1, chatPeer: String? = null, notifKind: NotifKind = NotifKind.NONE,
        groupMsg: String? = null, followReq: String? = null, profilePrivate: String? = null,
    ) {
        if (AppForeground.interactive.value) return
        notifyMessage(
            name = notifName(peer), text = body, unread = unread, photo = if (_incognito.value) null else notifPhoto(peer),
            chatPeer = chatPeer, notifKind = notifKind, silent = false, groupMsg = groupMsg, followReq = followReq,
            profilePrivate = profilePrivate,
        )
    }

    // ---- ALBUMS/MEDIA ----


    private val _myAlbums = MutableStateFlow<List<Album>>(emptyList())

    /** Own albums in the user's order, newest first; their media carry no bytes (those are read by id from the store). */
    val myAlbums: StateFlow<List<Album>> = _myAlbums.asStateFlow()

    private val _albumsSub = MutableStateFlow(0)

    /** The albums screen's sub-tab: 0 public, 1 private, 2 received. */
    val albumsSub: StateFlow<Int> = _albumsSub.asStateFlow()

    /** Others' albums this node has opened, as [grantKey] keys. */
    internal val _openedAlbums = MutableStateFlow<Set<String>>(emptySet())

    /** Ids of others' hide-after-seen albums this node has seen. */
    internal val _seenAlbums = MutableStateFlow<Set<String>>(emptySet())
    val seenAlbums: StateFlow<Set<String>> = _seenAlbums.asStateFlow()

    /** The albums this node opened to peers, as [grantKey] keys of peer and album. */
    private val albumGrantsOut = MutableStateFlow<Set<String>>(emptySet())

    private val _albumGrantsIn = MutableStateFlow<Set<String>>(emptySet())

    /** The albums peers opened to this node, as [grantKey] keys of owner and album. */
    val albumGrantsIn: StateFlow<Set<String>> = _albumGrantsIn.asStateFlow()

    /** Own albums whose erotic flag the user set by hand. */
    private val eroticManual = MutableStateFlow<Set<String>>(emptySet())

    /** Gallery photos of nearby peers already asked for ("node|photoId"). */
    internal val precachedPhotos: MutableSet<String> = ConcurrentHashMap.newKeySet()
    internal val precacheLock = Mutex()

    init {
        scope.launch { loadAlbumState() }
        // The engine serves peers' album asks from here.
        PublicAlbumsGate.resolve = { peer -> PeerAlbums(this@AppState)(peer) }
        AlbumPhotoGate.resolve = { peer, albumId, photoId -> ResolveAlbumPhoto(this@AppState)(peer, albumId, photoId) }
        AlbumVideoGate.resolve = { peer, albumId, videoId -> resolveAlbumVideo(peer, albumId, videoId) }
        PostVideoGate.resolve = { peer, videoId -> findVideoBytes(peer, videoId) }
    }

    private suspend fun loadAlbumState() {
        fun lines(v: String?) = v.orEmpty().split("\n").filter { it.isNotBlank() }.toSet()
        _openedAlbums.value = lines(dbManager.getValue("albums_opened"))
        _seenAlbums.value = lines(dbManager.getValue("albums_seen"))
        albumGrantsOut.value = lines(dbManager.getValue(ALBUM_GRANTS_OUT_KEY))
        _albumGrantsIn.value = lines(dbManager.getValue(ALBUM_GRANTS_IN_KEY))
        eroticManual.value = lines(dbManager.getValue(ALBUM_EROTIC_MANUAL_KEY))
        _myAlbums.value = ownAlbums()
    }

    /** Own albums from the store in the order kept by [saveAlbumsOrder]; those not in it first, newest first. */
    private suspend fun ownAlbums(): List<Album> {
        val idx = dbManager.getValue("albums_order").orEmpty().split("\n").withIndex().associate { it.value to it.index }
        return dbManager.messagesMeta(OWN_ALBUMS_STORE).filter { !it.deleted && isMe(it.from) }
            .mapNotNull { it.album }.distinctBy { it.id }.sortedWith(AlbumThenNewestFirst(AlbumIndexComparator(idx)))
    }

    /** Keeps the order of own albums, as album [ids], that the albums list was dragged into. */
    fun saveAlbumsOrder(ids: List<String>): Job = scope.launch {
        dbManager.putValue("albums_order", ids.joinToString("\n"))
        _myAlbums.value = ownAlbums()
    }

    /** The key of [albumId] of [owner] in the grant and opened sets. */
    fun grantKey(owner: String, albumId: String): String = "$owner|$albumId"

    /** Whether this node opened its album [albumId] to [peer]. */
    fun isAlbumGrantedTo(peer: String, albumId: String): Boolean = grantKey(peer, albumId) in albumGrantsOut.value

    /** Rereads own albums into [myAlbums]. */
    fun refreshAlbums(): Job = scope.launch { _myAlbums.value = ownAlbums() }

    fun setAlbumsSub(sub: Int) {
        _albumsSub.value = sub
    }

    /** Stores own [album] (new or changed); [myAlbums] shows it at once. */
    fun saveAlbum(album: Album): Job {
        _myAlbums.update { list ->
            if (list.any { it.id == album.id }) list.map { if (it.id == album.id) album else it } else listOf(album) + list
        }
        return scope.launch {
            dbManager.replaceMessage(OWN_ALBUMS_STORE, ChatMsg(publicUuid = album.id, from = myNodeId, album = album, ts = album.ts))
            _myAlbums.value = ownAlbums()
        }
    }

    /** A new, empty own album named [name]; stored before it is returned. */
    suspend fun createAlbum(name: String, public: Boolean = false): Album {
        val album = Album(id = randomId(), name = name.trim(), public = public, ts = nowMillis())
        saveAlbum(album).join()
        return album
    }

    /** Deletes own album [id] with its media; an album received from others is removed from the chat it came in. */
    fun deleteAlbum(id: String): Job = scope.launch {
        if (_myAlbums.value.any { it.id == id } || dbManager.message(OWN_ALBUMS_STORE, id) != null) {
            _myAlbums.update { list -> list.filter { it.id != id } }
            dbManager.deleteMessage(OWN_ALBUMS_STORE, id)
            albumGrantsOut.update { keys -> keys.filter { !it.endsWith("|$id") }.toSet() }
            dbManager.putValue(ALBUM_GRANTS_OUT_KEY, albumGrantsOut.value.joinToString("\n"))
            _myAlbums.value = ownAlbums()
        } else {
            removeReceivedAlbum(id)
        }
    }

    suspend fun setAlbumErotic(album: Album, erotic: Boolean) {
        saveAlbum(album.copy(erotic = erotic)).join()
    }

    suspend fun setAlbumEroticManual(id: String, manual: Boolean) {
        eroticManual.update { if (manual) it + id else it - id }
        dbManager.putValue(ALBUM_EROTIC_MANUAL_KEY, eroticManual.value.joinToString("\n"))
    }

    fun isAlbumEroticManual(id: String): Boolean = id in eroticManual.value

    suspend fun removePhotoFromAlbum(album: Album, id: String) {
        saveAlbum(album.copy(photos = album.photos.filter { it.id != id })).join()
    }

    suspend fun removeVideoFromAlbum(album: Album, id: String) {
        saveAlbum(album.copy(videos = album.videos.filter { it.id != id })).join()
    }

    /** [photos] of an own album with their bytes read from the store where they carry none. */
    suspend fun withOwnAlbumBytes(photos: List<Photo>): List<Photo> = photos.map { p ->
        if (p.bytes.isNotEmpty()) p else loadOwnAlbumPhoto(p.id)?.let { p.copy(bytes = it) } ?: p
    }

    /** The own album holding the medium [postId]. */
    suspend fun myAlbumWithMedia(postId: String): Album? = findAlbumWithMedia(postId)

    /** Bytes of a photo or video of an own album. */
    suspend fun loadOwnAlbumPhoto(id: String?): ByteArray? =
        id?.let { dbManager.media(OWN_ALBUMS_STORE, it) }?.takeIf { it.isNotEmpty() }

    suspend fun loadMyAlbumPhoto(id: String): ByteArray? = loadOwnAlbumPhoto(id)

    suspend fun loadMyAlbumMedia(id: String): ByteArray? = loadOwnAlbumPhoto(id)

    /**
     * Opens own album [albumId] to [peer]: its public erotic content is served to it clear, and a
     * chat message of kind album_grant ("id\nname") carries the album's head to it.
     */
    fun grantAlbumAccess(peer: String, albumId: String, albumName: String) {
        scope.launch {
            albumGrantsOut.update { it + grantKey(peer, albumId) }
            dbManager.putValue(ALBUM_GRANTS_OUT_KEY, albumGrantsOut.value.joinToString("\n"))
            val album = dbManager.message(OWN_ALBUMS_STORE, albumId)?.album?.headOnly()
            send(peer, "$albumId\n$albumName", album = album, taxiSignal = MsgKinds.MSG_KIND_ALBUM_GRANT).join()
        }
    }

    /** An album_grant from [from]: the album it names is open to this node. */
    private suspend fun onAlbumGrant(from: String, msg: ChatMsg) {
        val albumId = msg.album?.id ?: msg.text.orEmpty().substringBefore("\n")
        if (albumId.isBlank()) return
        _albumGrantsIn.update { it + grantKey(from, albumId) }
        dbManager.putValue(ALBUM_GRANTS_IN_KEY, _albumGrantsIn.value.joinToString("\n"))
    }

    /** Albums others sent to this node in chats, newest first, one entry per album. */
    suspend fun receivedAlbums(): List<ReceivedAlbum> =
        dbManager.receivedAlbumRows(myNodeId).filter { it.peer !in ALBUM_STORAGES }
            .mapNotNull { receivedAlbumFromChat(it) }
            .sortedWith(ReceivedAlbumNewestFirst()).distinctBy { it.album.id }

    /** Removes every chat message that brought the album [id], with its media. */
    suspend fun removeReceivedAlbum(id: String) {
        dbManager.receivedAlbumRows(myNodeId).filter { it.albumId == id && it.peer !in ALBUM_STORAGES }
            .forEach { dbManager.deleteMessage(it.peer, it.msgId) }
    }

    /** [peer]'s public albums this node keeps from earlier fetches. */
    suspend fun cachedPublicAlbums(peer: String): List<Album> =
        dbManager.messagesMeta(PUBLIC_ALBUMS_STORE).filter { !it.deleted && it.from == peer }
            .mapNotNull { it.album }.sortedWith(AlbumTsDescComparator())

    /** [node]'s public albums: own ones from [myAlbums], a peer's fetched from it (kept), else those kept. */
    suspend fun getAlbums(node: String): List<Album> {
        if (isMe(node)) return _myAlbums.value
        val fetched = runCatching { eventManager.fetchPublicAlbums(node) }.getOrNull().orEmpty()
        if (fetched.isEmpty()) return cachedPublicAlbums(node)
        fetched.forEach { a ->
            dbManager.replaceMessage(PUBLIC_ALBUMS_STORE, ChatMsg(publicUuid = grantKey(node, a.id), from = node, album = a, ts = a.ts))
        }
        return fetched
    }

    /** A photo of [fromHash]'s album [postId]: kept bytes when full, else asked of the owner. */
    suspend fun loadAlbumPhoto(fromHash: String, postId: String, photoId: String): ByteArray? =
        loadAlbumPhotoBytes(fromHash, postId, photoId)

    suspend fun loadAlbumPhoto(node: String, alb: Album, id: String): ByteArray? = loadAlbumPhoto(node, alb.id, id)

    /** A video of [node]'s album [albumId]: kept bytes, else asked of the owner. */
    suspend fun loadAlbumVideo(node: String, albumId: String, vid: String): ByteArray? {
        if (isMe(node)) return loadOwnAlbumPhoto(vid)
        dbManager.media(node, vid)?.takeIf { it.isNotEmpty() }?.let { return it }
        return runCatching { eventManager.fetchAlbumVideo(node, albumId, vid) }
            .onFailure { println("albumvideo: fetch $albumId/$vid od ${node.take(10)} selhal: $it") }
            .getOrNull()
    }

    suspend fun loadAlbumMedia(node: String, alb: Album, id: String): ByteArray? = loadAlbumVideo(node, alb.id, id)

    /** Marks [peer]'s album [id] opened (kept in the store). */
    fun markAlbumOpened(peer: String, id: String) {
        scope.launch { markAlbumOpenedAndPersist(peer, id) }
    }

    /** Marks the hide-after-seen album [id] seen (kept in the store). */
    fun markAlbumSeen(id: String) {
        _seenAlbums.update { it + id }
        scope.launch { saveSeenAlbums() }
    }

    /** A video of an album this node sent to [peer] in their chat. */
    suspend fun findSentAlbumVideo(peer: String, albumId: String, videoId: String): ByteArray? {
        dbManager.messagesMeta(peer).firstOrNull { m ->
            !m.deleted && isMe(m.from) && m.album?.id == albumId && m.album.videos.any { it.id == videoId }
        } ?: return null
        return dbManager.media(peer, videoId)?.takeIf { it.isNotEmpty() } ?: loadOwnAlbumPhoto(videoId)
    }

    /** A video of an own public album that is not erotic. */
    suspend fun findPublicAlbumVideo(albumId: String, videoId: String): ByteArray? {
        _myAlbums.value.firstOrNull { it.id == albumId && it.public && !it.erotic && it.videos.any { v -> v.id == videoId } }
            ?: return null
        return loadOwnAlbumPhoto(videoId)
    }

    /** A photo of the album of an own public post. */
    suspend fun findPublicPostAlbumPhoto(albumId: String, photoId: String): ByteArray? {
        val post = dbManager.messagesMeta(PUBLIC_STORE).firstOrNull { m ->
            !m.deleted && isMe(m.from) && m.album?.id == albumId && m.album.photos.any { it.id == photoId }
        } ?: return null
        return dbManager.message(PUBLIC_STORE, post.publicUuid)?.album?.photos?.firstOrNull { it.id == photoId }
            ?.bytes?.takeIf { it.isNotEmpty() } ?: dbManager.media(PUBLIC_STORE, photoId)
    }

    /** A video of the album of an own public post. */
    suspend fun findPublicPostAlbumVideo(albumId: String, videoId: String): ByteArray? {
        dbManager.messagesMeta(PUBLIC_STORE).firstOrNull { m ->
            !m.deleted && isMe(m.from) && m.album?.id == albumId && m.album.videos.any { it.id == videoId }
        } ?: return null
        return dbManager.media(PUBLIC_STORE, videoId)?.takeIf { it.isNotEmpty() }
    }

    /** An image of an own post, from the stores that keep posts. */
    suspend fun loadPostImage(id: String): ByteArray? =
        listOf(PUBLIC_STORE, PRIVATE_TIMELINE_STORE, PRIVATE_FEED_STORE)
            .firstNotNullOfOrNull { dbManager.media(it, id)?.takeIf { b -> b.isNotEmpty() } }

    /** A photo or video of an own post. */
    suspend fun loadOwnPostMedia(id: String): ByteArray? =
        listOf(PUBLIC_STORE, PRIVATE_TIMELINE_STORE)
            .firstNotNullOfOrNull { dbManager.media(it, id)?.takeIf { b -> b.isNotEmpty() } }

    /** A video of a post of [from]: own ones from the store, others' kept ones, else asked of the author. */
    suspend fun loadPostVideo(from: String, vid: String): ByteArray? {
        if (isMe(from)) return loadOwnPostMedia(vid)
        listOf(PUBLIC_STORE, PRIVATE_FEED_STORE).firstNotNullOfOrNull { dbManager.media(it, vid)?.takeIf { b -> b.isNotEmpty() } }
            ?.let { return it }
        return runCatching { eventManager.fetchVideo(from, vid) }.getOrNull()
    }

    /** A gallery photo of [node], asked of it; the kept profile gets the bytes. */
    suspend fun loadPhoto(node: String, id: String): ByteArray? {
        val bytes = runCatching { eventManager.fetchPhoto(node, id) }.getOrNull() ?: return null
        val p = _profiles.value[node] ?: dbManager.cachedProfile(node)
        if (p != null && p.photos.any { it.id == id }) {
            val updated = p.copy(photos = p.photos.map { if (it.id == id) it.copy(bytes = bytes) else it })
            dbManager.cacheProfile(updated)
            _profiles.update { it + (node to updated) }
        }
        return bytes
    }

    /** A profile video of [node], asked of it. */
    suspend fun loadVideo(node: String, id: String): ByteArray? =
        runCatching { eventManager.fetchVideo(node, id) }.getOrNull()

    /** A gallery photo of [node]: own ones and kept bytes at once, else asked of it. */
    suspend fun loadProfilePhoto(node: String, id: String): ByteArray? {
        val p = if (isMe(node)) _myProfile.value else _profiles.value[node] ?: dbManager.cachedProfile(node)
        p?.photos?.firstOrNull { it.id == id }?.bytes?.takeIf { it.isNotEmpty() }?.let { return it }
        return if (isMe(node)) null else loadPhoto(node, id)
    }

    /** Adds photos picked from the device to own [album]. */
    suspend fun addAlbum(album: Album) = addPickedPhotos(this, album)

    /** Adds videos picked from the device to own [album]. */
    suspend fun playAlbum(album: Album) = addPickedVideos(this, album)

    /** Adds media to own [album] from the source the platform offers (on the desktop: image files). */
    suspend fun chooseAddSource(album: Album) = addPickedPhotos(this, album)

    /** Videos picked from the device; none where the platform picks no videos. */
    suspend fun pickVideos(): List<VideoClip> = org.quaveto.evritro.core.pickVideos()

    /** The loader of the videos of [alb] in [post]: own posts read the store, others ask the author. */
    fun viewerLoadFor(post: ChatMsg, alb: Album): suspend (String) -> ByteArray? =
        if (isMe(post.from)) { vid -> loadOwnPostMedia(vid) } else { vid -> loadAlbumVideo(post.from, alb.id, vid) }

    /** Own [album] with the bytes of its photos and videos read from the store ([myAlbums] carries none). */
    suspend fun hydrateOwnAlbum(album: Album): Album = album.copy(
        photos = withOwnAlbumBytes(album.photos),
        videos = album.videos.map { v -> if (v.bytes.isNotEmpty()) v else loadOwnAlbumPhoto(v.id)?.let { v.copy(bytes = it) } ?: v },
    )

    private val _recentMedia = MutableStateFlow<List<RecentMediaRef>>(emptyList())

    /** Photos and videos this node sent in chats, most used first (the media sheet's "sent" grid). */
    val recentMedia: StateFlow<List<RecentMediaRef>> = _recentMedia.asStateFlow()

    /** Rereads [recentMedia] from the chats: one entry per sent medium, hidden ones left out. */
    suspend fun refreshRecentPhotos() {
        val hidden = recentHidden().toSet()
        val stores = ALBUM_STORAGES + listOf(PUBLIC_STORE, PRIVATE_TIMELINE_STORE, PRIVATE_FEED_STORE)
        val sent = dbManager.conversations().filter { it !in stores }.flatMap { peer ->
            dbManager.messagesMeta(peer).filter { !it.deleted && isMe(it.from) && (it.image != null || it.video != null) }
                .map { m -> RecentMediaRef(m.image?.id ?: m.video!!.id, peer, m.publicUuid, m.image == null, 1, m.ts) }
        }
        _recentMedia.value = sent.groupBy { it.id }.filterKeys { it !in hidden }.values
            .map { uses -> uses.maxBy { it.ts }.copy(uses = uses.size) }
            .sortedWith(refreshRecentPhotosThenByTs(refreshRecentPhotosByUses))
    }

    /** Ids of the sent media the user hid from [recentMedia], as kept in the store. */
    private suspend fun recentHidden(): List<String> =
        dbManager.getValue(RECENT_MEDIA_HIDDEN_KEY).orEmpty().split("\n").filter { it.isNotBlank() }

    /** Drops [ref] from [recentMedia] for good (the chat message stays). */
    fun hideRecentMedia(ref: RecentMediaRef) {
        _recentMedia.update { list -> list.filter { it.id != ref.id } }
        scope.launch {
            dbManager.putValue(RECENT_MEDIA_HIDDEN_KEY, (recentHidden() + ref.id).distinct().joinToString("\n"))
        }
    }

    /** A thumbnail of [ref]: the photo itself, or the first kept frame of the video. */
    suspend fun loadRecentThumb(ref: RecentMediaRef): ByteArray? =
        if (ref.isVideo) loadRecentVideo(ref)?.thumbFrames?.firstOrNull() ?: dbManager.videoThumbs(ref.peer, ref.id).firstOrNull()
        else loadRecentPhoto(ref)?.bytes

    /** The sent photo of [ref] with its bytes, or null when they are gone. */
    suspend fun loadRecentPhoto(ref: RecentMediaRef): Photo? {
        val photo = dbManager.message(ref.peer, ref.msgId)?.image ?: return null
        if (photo.bytes.isNotEmpty()) return photo
        return dbManager.media(ref.peer, ref.id)?.takeIf { it.isNotEmpty() }?.let { photo.copy(bytes = it) }
    }

    /** The sent video of [ref] with its bytes, or null when they are gone. */
    suspend fun loadRecentVideo(ref: RecentMediaRef): VideoClip? {
        val video = dbManager.message(ref.peer, ref.msgId)?.video ?: return null
        if (video.bytes.isNotEmpty()) return video
        return dbManager.media(ref.peer, ref.id)?.takeIf { it.isNotEmpty() }?.let { video.copy(bytes = it) }
    }

    /** Photos (and, where the platform picks them, videos) chosen in one dialog; each payload is a Photo or a VideoClip. */
    suspend fun pickMedia(): List<PickedMedia> =
        pickImages().map { PickedMedia(Photo(randomId(), it)) } + pickVideos().map { PickedMedia(it) }

    /** A still of [video] to stand for it: its first kept frame, else the first frame the store keeps for an own album. */
    suspend fun videoSmartPreviewPhoto(video: VideoClip): Photo? =
        (video.thumbFrames.firstOrNull() ?: dbManager.videoThumbs(OWN_ALBUMS_STORE, video.id).firstOrNull())
            ?.let { Photo(video.id, it) }

    // ---- TAXI ----

    private val _taxiHistory = MutableStateFlow<List<TaxiHistoryEntry>>(emptyList())

    /** Taxi requests, offers and rides of this node, newest first. */
    val taxiHistory: StateFlow<List<TaxiHistoryEntry>> = _taxiHistory.asStateFlow()

    private val taxiHistoryLock = Mutex()

    private val _driverPositions = MutableStateFlow<Map<String, Triple<Double, Double, Long>>>(emptyMap())

    /** Last position each driver of an active ride reported, by the ride's post id: lat, lng, time. */
    val driverPositions: StateFlow<Map<String, Triple<Double, Double, Long>>> = _driverPositions.asStateFlow()

    private val _taxiDriver = MutableStateFlow(false)

    /** Whether this node offers rides as a driver. */
    val taxiDriver: StateFlow<Boolean> = _taxiDriver.asStateFlow()

    init {
        scope.launch {
            dbManager.getValue(TAXI_HISTORY_KEY)?.let { raw ->
                runCatching { json.decodeFromString(ListSerializer(TaxiHistoryEntry.serializer()), raw) }
                    .getOrNull()?.let { list -> _taxiHistory.update { (it + list).distinctBy { e -> e.id } } }
            }
            _taxiDriver.value = dbManager.getValue(TAXI_DRIVER_KEY) == "1"
            dbManager.getValue(TAXI_DRIVER_FORM_KEY)?.let { raw ->
                runCatching { json.decodeFromString(TaxiDriverForm.serializer(), raw) }.getOrNull()
                    ?.let { _taxiDriverForm.value = it }
            }
        }
    }

    private suspend fun saveTaxiHistory(list: List<TaxiHistoryEntry>) {
        _taxiHistory.value = list
        dbManager.putValue(TAXI_HISTORY_KEY, json.encodeToString(ListSerializer(TaxiHistoryEntry.serializer()), list))
    }

    /** Keeps [entry] in the taxi history, in place of one with its id. */
    suspend fun recordTaxiHistory(entry: TaxiHistoryEntry) {
        taxiHistoryLock.withLock {
            saveTaxiHistory((listOf(entry) + _taxiHistory.value.filter { it.id != entry.id }).sortedByDescending { it.at })
        }
    }

    /** Applies [change] to the history entries that [match]; returns them as changed. */
    suspend fun updateTaxiEntries(
        match: (TaxiHistoryEntry) -> Boolean,
        change: (TaxiHistoryEntry) -> TaxiHistoryEntry,
    ): List<TaxiHistoryEntry> = taxiHistoryLock.withLock {
        val changed = mutableListOf<TaxiHistoryEntry>()
        val list = _taxiHistory.value.map { e -> if (match(e)) change(e).also { changed += it } else e }
        if (changed.isNotEmpty()) saveTaxiHistory(list)
        changed
    }

    /** Marks the rides that [match] finished; they are no longer running. */
    suspend fun markTaxiFinished(match: (TaxiHistoryEntry) -> Boolean): List<TaxiHistoryEntry> =
        updateTaxiEntries({ match(it) && !it.finished }, { it.copy(finished = true, active = false) })

    /**
     * Sends one step of a ride ([signal] is its chat kind, [body] its text) to [to]. A driver's
     * offer is kept in history as "offer:" plus the post id until the passenger answers; a
     * step that can't be sent waits in the outbox.
     */
    suspend fun sendTaxiStep(to: String, signal: String, body: String, ride: TaxiRide) {
        val msg = ChatMsg(
            publicUuid = randomId(), from = myNodeId, text = body, kind = signal, ts = nowMillis(), taxi = ride,
        )
        if (signal in MsgKinds.CHAT_VISIBLE_KINDS) {
            dbManager.appendMessage(to, msg)
            refreshConversations()
            refreshMessages(to)
        }
        if (signal == MsgKinds.MSG_KIND_TAXI_OFFER && ride.postId != null) {
            recordTaxiHistory(
                TaxiHistoryEntry(
                    id = "offer:${ride.postId}", from = ride.from, to = ride.to, at = ride.at, offeredTo = to,
                    createdAt = nowMillis(), lat = ride.lat, lng = ride.lng, toLat = ride.toLat, toLng = ride.toLng,
                ),
            )
        }
        val sent = runCatching { (eventManager as P2PEngine).sendChat(to, msg) }.isSuccess
        markReachable(to, sent)
        if (!sent) queueOutbox(to, msg, false)
    }

    /** Passenger: takes [peer]'s offer for [ride]. */
    fun acceptTaxiOffer(peer: String, ride: TaxiRide): Job = scope.launch {
        ConfirmTaxiOfferAction(ride, this@AppState, peer, null)()
    }

    /** Whether an offer on the request [publicUuid] runs (was accepted). */
    fun taxiOfferAccepted(publicUuid: String): Boolean =
        _taxiHistory.value.any { it.active && (it.id == publicUuid || it.id == "offer:$publicUuid") }

    /** Driver: tells [peer] the car is at the pickup. */
    fun driverArrived(peer: String, ride: TaxiRide): Job = scope.launch { DriverArrivedAction(ride, this@AppState, peer)() }

    /** Passenger: tells driver [peer] they are on board. */
    fun passengerBoarded(peer: String, ride: TaxiRide): Job = scope.launch { passengerBoardedBody(ride, peer) }

    /** Passenger: tells driver [peer] the ride is paid. */
    fun passengerPaid(peer: String, ride: TaxiRide): Job = scope.launch { passengerPaidBody(ride, peer) }

    /** Driver: ends the ride with [peer]. */
    fun finishTaxiRide(peer: String, ride: TaxiRide): Job = scope.launch { finishTaxiRideSteps(ride, peer) }

    /** Own requests nobody offered on within [TAXI_RIDE_TTL_MS] are closed as having had no driver. */
    suspend fun pruneTaxiHistoryNow() {
        val now = nowMillis()
        updateTaxiEntries(
            { !it.active && it.offeredTo == null && !it.cancelled && !it.finished && it.at + TAXI_RIDE_TTL_MS < now },
            { it.copy(cancelled = true, cancelReason = TAXI_NO_DRIVER_REASON) },
        )
    }

    /** Where a ride would start: this node's position now, or the last one known. */
    suspend fun currentPickup(): GeoPoint? = currentOrLastLocation()

    private val _taxiDriverForm = MutableStateFlow(TaxiDriverForm())

    /** The driver's payout details as last saved. */
    val taxiDriverForm: StateFlow<TaxiDriverForm> = _taxiDriverForm.asStateFlow()

    /** Saves the driver's payout details; kept across starts. */
    fun setTaxiDriverForm(form: TaxiDriverForm): Job = scope.launch {
        _taxiDriverForm.value = form
        dbManager.putValue(TAXI_DRIVER_FORM_KEY, json.encodeToString(TaxiDriverForm.serializer(), form))
    }

    /** Turns driver mode on or off; kept across starts. */
    fun setTaxiDriver(on: Boolean): Job = scope.launch {
        _taxiDriver.value = on
        dbManager.putValue(TAXI_DRIVER_KEY, if (on) "1" else "0")
    }

    /**
     * A ride step from [ev]'s sender. Only the other side of the ride may move it: the driver
     * an offer was made to, or the passenger that took it. Offers and cancels are also kept in
     * the conversation.
     */
    private suspend fun onTaxiSignal(ev: PeerEvent.Chat) {
        val from = ev.from
        val msg = ev.msg
        if (msg.from != from) return
        if (msg.kind in MsgKinds.CHAT_VISIBLE_KINDS) receiveChat(from, msg, ev)
        val pid = msg.taxi?.postId ?: msg.text?.substringBefore('|') ?: return
        // Driver side: the entry "offer:<post id>" made to the passenger [from].
        val asDriver: (TaxiHistoryEntry) -> Boolean = { it.id == "offer:$pid" && it.offeredTo == from }
        // Passenger side: the ride <post id> taken from driver [from].
        val asPassenger: (TaxiHistoryEntry) -> Boolean = { it.id == pid && it.offeredTo == from }
        when (msg.kind) {
            MsgKinds.MSG_KIND_TAXI_ACCEPT -> updateTaxiEntries(
                { asDriver(it) && !it.active && !it.cancelled }, { it.copy(active = true) },
            )
            MsgKinds.MSG_KIND_TAXI_ARRIVED -> updateTaxiEntries(
                { asPassenger(it) && it.active && !it.arrived }, { it.copy(arrived = true) },
            )
            MsgKinds.MSG_KIND_TAXI_BOARDED -> updateTaxiEntries(
                { asDriver(it) && it.active && !it.boarded }, { it.copy(boarded = true) },
            )
            MsgKinds.MSG_KIND_TAXI_PAID -> updateTaxiEntries(
                { asDriver(it) && !it.paid }, { it.copy(paid = true) },
            )
            MsgKinds.MSG_KIND_TAXI_FINISHED -> markTaxiFinished { asPassenger(it) || asDriver(it) }
            MsgKinds.MSG_KIND_TAXI_CANCEL -> updateTaxiEntries(
                { (asPassenger(it) || asDriver(it)) && !it.finished && !it.cancelled },
                { it.copy(active = false, cancelled = true) },
            )
            MsgKinds.MSG_KIND_TAXI_RATING -> updateTaxiEntries(
                { (asPassenger(it) || asDriver(it)) && !it.ratedByOther }, { it.copy(ratedByOther = true) },
            )
            MsgKinds.MSG_KIND_TAXI_POS -> {
                // offerId|lat|lng|timestamp, from the driver of an active ride
                val parts = msg.text.orEmpty().split('|')
                val lat = parts.getOrNull(1)?.toDoubleOrNull() ?: return
                val lng = parts.getOrNull(2)?.toDoubleOrNull() ?: return
                val ts = parts.getOrNull(3)?.toLongOrNull() ?: nowMillis()
                if (_taxiHistory.value.any { asPassenger(it) && it.active && !it.finished }) {
                    _driverPositions.update { it + (pid to Triple(lat, lng, ts)) }
                }
            }
        }
    }

    /** Driver or passenger: ends the ride of history entry [h] and tells the other side. */
    fun cancelTaxiRide(h: TaxiHistoryEntry): Job = scope.launch { CancelTaxiRideAction(h, this@AppState)() }

    private val _taxiPayoutReady = MutableStateFlow(false)

    /** Whether the taxi backend last said the driver's payout account can take ride payments. */
    val taxiPayoutReady: StateFlow<Boolean> = _taxiPayoutReady.asStateFlow()

    /**
     * Asks the taxi backend for [action] with the query [extra], signed with own profile key as
     * ride settling is; null without a key, a signature or an answer.
     */
    private suspend fun taxiBackend(action: String, extra: String): JsonObject? {
        val payer = myProfile().pubKey ?: eventManager.profilePublicKey() ?: return null
        val query = "$extra&payer=$payer"
        val auth = taxiAuthQuery(
            action = "taxi-$action", key = payer, signer = SignAsProfileFunction(eventManager),
            nowMs = nowMillis(), extra = query,
        ) ?: return null
        val body = httpGetBytes("$TAXI_BACKEND/$action?$query$auth", maxBytes = 64 * 1024)?.decodeToString()
            ?: return null
        return runCatching { json.parseToJsonElement(body).jsonObject }.getOrNull()
    }

    /** Rereads from the taxi backend whether the driver's payout account is ready. */
    suspend fun refreshTaxiPayoutReady() {
        val answer = taxiBackend("status", "driver=1") ?: return
        _taxiPayoutReady.value = answer["ready"]?.jsonPrimitive?.booleanOrNull == true
    }

    /** The page where the driver finishes the payout account made from [form]; null when none came. */
    suspend fun taxiOnboardingUrl(form: TaxiDriverForm): String? {
        val dob = form.dobIso() ?: return null
        val extra = listOf(
            "first" to form.first.trim(), "last" to form.last.trim(), "email" to form.email.trim(),
            "phone" to form.phone.trim(), "dob" to dob, "line1" to form.line1.trim(), "city" to form.city.trim(),
            "zip" to form.zip.trim(), "iban" to form.ibanClean(),
        ).joinToString("&") { (k, v) -> "$k=${urlEncode(v)}" }
        return taxiBackend("onboard", extra)?.get("url")?.jsonPrimitive?.contentOrNull?.takeIf { it.startsWith("https://") }
    }

    /**
     * Sends [sosMessage] with own position, when known, to everyone nearby; returns how many
     * peers it goes to.
     */
    fun sendSos(sosMessage: String): Int {
        val peers = _nearby.value.map { it.announce.nodeId }.filter { !isMe(it) && it !in banned }.distinct()
        if (peers.isEmpty()) return 0
        scope.launch {
            val p = currentOrLastLocation()
            val text = if (p == null) sosMessage else "$sosMessage\n${osmDirectionsUrl(p.lat, p.lng)}"
            for (peer in peers) {
                val msg = ChatMsg(publicUuid = randomId(), from = myNodeId, text = text, kind = MsgKinds.MSG_KIND_SOS, ts = nowMillis())
                dbManager.appendMessage(peer, msg)
                sendWireToPeer(peer, msg)
            }
            refreshConversations()
        }
        return peers.size
    }

    /** An SOS from [ev]'s sender: kept in its chat and shown as a notification. */
    private suspend fun onSos(ev: PeerEvent.Chat) {
        if (ev.msg.from != ev.from) return
        receiveChat(ev.from, ev.msg, ev)
        notifyUser(
            peer = notifName(ev.from), body = ev.msg.text.orEmpty(), chatKey = ev.from,
            peerAvatar = notifPhoto(ev.from), incognito = _incognito.value,
        )
    }

    /** Asks drivers nearby for a ride from here, leaving now. */
    fun orderSosTaxi(): Job = scope.launch {
        val p = currentPickup()
        val from = p?.let { pickupAddress(it.lat, it.lng) }.orEmpty()
        val ride = TaxiRide(from = from, to = "", at = nowMillis(), lat = p?.lat, lng = p?.lng)
        sendPublic(getString(Res.string.sos_message), taxi = ride)
    }

    /** The address of own position, to start a pickup from; empty when unknown. */
    suspend fun boltPickupHint(): String = locateAddress().orEmpty()

    /** The place [draft] names, searched near own position; null when nothing is found. */
    suspend fun resolvePickup(draft: String): GeoPoint? =
        searchAddresses(draft, lastLocation?.let { it.lat to it.lng }).firstOrNull()?.let { GeoPoint(it.lat, it.lng) }

    /**
     * A ride to [node]. A business's place is known, so the ride page opens from [pickup] (or
     * own position) to it; a person is asked for their address first. Without a pickup or a
     * precise own position the pickup is asked for.
     */
    fun orderBolt(node: String, pickup: GeoPoint?, business: Boolean = false): BoltResult {
        val from = pickup ?: lastLocation?.takeIf { !it.approx } ?: return BoltResult.NEEDS_PICKUP
        if (business) {
            val to = seen[node]?.venueGeohash()?.takeIf { it.isNotEmpty() }?.let { Geohash.decodeCenter(it) }
            openUrl(if (to == null) boltRideWebUrl(from.lat, from.lng) else boltWebUrl(from.lat, from.lng, to.first, to.second))
            return BoltResult.OPENED
        }
        // An address the person granted lately (kept in the open chat) is where the ride goes.
        val grant = _messages.value.filter {
            it.from == node && it.kind == MsgKinds.MSG_KIND_ADDRESS_GRANT && nowMillis() - it.ts < WireLimits.ADDRESS_GRANT_TTL_MS
        }.maxByOrNull { it.ts }
        if (grant != null) {
            scope.launch {
                val to = searchAddresses(grant.text.orEmpty(), from.lat to from.lng).firstOrNull()
                val url = if (to == null) boltRideWebUrl(from.lat, from.lng) else boltWebUrl(from.lat, from.lng, to.lat, to.lng)
                println("bolt: jízda $url")
                openUrl(url)
            }
            return BoltResult.OPENED
        }
        val ver = peerAppVer(node)
        if (ver == null || isNewerVersion(MinAppVersions.ADDRESS_MIN_APP_VERSION, ver)) return BoltResult.OLD_PEER
        scope.launch {
            val msg = ChatMsg(
                publicUuid = randomId(), from = myNodeId, text = "${from.lat},${from.lng}",
                kind = MsgKinds.MSG_KIND_ADDRESS_REQUEST, ts = nowMillis(),
            )
            dbManager.appendMessage(node, msg)
            refreshMessages(node)
            refreshConversations()
            sendWireToPeer(node, msg)
        }
        return BoltResult.REQUESTED
    }

    // ---- BUSINESS/WORK/PAY ----

    private val _workerCard = MutableStateFlow(WorkerCard())

    /** Own worker card (staff card / CV). */
    val workerCard: StateFlow<WorkerCard> = _workerCard.asStateFlow()

    /** The business name of [node]'s profile, null when it has none. */
    fun bizPeerName(node: String): String? =
        _profiles.value[node]?.business?.name?.takeIf { it.isNotBlank() }

    // -- carts and orders --

    private val _carts = MutableStateFlow<Map<String, List<CartItem>>>(emptyMap())

    /** Carts by business node: the products picked and their quantities. */
    val carts: StateFlow<Map<String, List<CartItem>>> = _carts.asStateFlow()

    /** Adds one of product [id] to the cart for business [node]. */
    fun addToCart(node: String, id: String) {
        val have = _carts.value[node]?.firstOrNull { it.productId == id }?.qty ?: 0
        setCartQty(node, id, have + 1)
    }

    /** Sets how many of product [id] the cart for [node] holds; zero or less takes it out. */
    fun setCartQty(node: String, id: String, q: Int) {
        _carts.update { all ->
            val items = all[node].orEmpty()
            val next = if (q <= 0) items.filter { it.productId != id }
            else if (items.any { it.productId == id }) items.map { if (it.productId == id) it.copy(qty = q) else it }
            else items + CartItem(id, q)
            if (next.isEmpty()) all - node else all + (node to next)
        }
    }

    /** Sends one order message of [kind] with [text] about [order] to [peer]; kept in that chat. */
    private suspend fun sendOrderKind(peer: String, kind: String, text: String, order: OrderPayload) {
        val node = ChatPeer.node(peer)
        val msg = ChatMsg(
            publicUuid = randomId(), from = myNodeId, text = text, kind = kind, ts = nowMillis(), order = order,
        )
        dbManager.appendMessage(peer, msg)
        _msgStatus.update { it + (msg.publicUuid to MsgStatus.SENDING) }
        refreshConversations()
        refreshMessages(peer)
        val sent = runCatching { (eventManager as P2PEngine).sendChat(node, msg) }.isSuccess
        markReachable(node, sent)
        _msgStatus.update { it + (msg.publicUuid to if (sent) MsgStatus.SENT else MsgStatus.FAILED) }
        if (!sent) queueOutbox(node, msg, false)
    }

    /** Sends [payload] as an order to business [node]; the cart for it is emptied. */
    fun sendOrder(node: String, text: String, payload: OrderPayload): Job = scope.launch {
        sendOrderKind(node, MsgKinds.MSG_KIND_ORDER, text, payload)
        _carts.update { it - node }
    }

    /** Cancels [order] with [peer] (either side may). */
    fun cancelOrder(peer: String, order: OrderPayload, orderCancelText: String): Job =
        scope.launch { sendOrderKind(peer, MsgKinds.MSG_KIND_ORDER_CANCEL, orderCancelText, order) }

    /** Business: [order] from [peer] is done. */
    fun markOrderDone(peer: String, order: OrderPayload, orderDoneText: String): Job =
        scope.launch { sendOrderKind(peer, MsgKinds.MSG_KIND_ORDER_DONE, orderDoneText, order) }

    /** Business: [order] from [peer] is paid. */
    fun markOrderPaid(peer: String, order: OrderPayload, orderPaidText: String): Job =
        scope.launch { sendOrderKind(peer, MsgKinds.MSG_KIND_ORDER_PAID, orderPaidText, order) }

    /** Customer: claims [order] sent to [peer]. */
    fun claimOrder(peer: String, order: OrderPayload, text: String): Job =
        scope.launch { sendOrderKind(peer, MsgKinds.MSG_KIND_ORDER_CLAIM, text, order) }

    /**
     * Orders in all conversations, newest first, each with its status from the messages about
     * it: done counts only from the side that got the order, a claim only from the side that
     * sent it, a cancel from either.
     */
    suspend fun loadOrders(): List<OrderEntry> = _conversations.value.flatMap { c ->
        val msgs = dbManager.messagesForChat(c.peer).filter { !it.deleted && it.order != null }
        msgs.filter { it.kind == MsgKinds.MSG_KIND_ORDER }.map { o ->
            val order = o.order!!
            val about = msgs.filter { it.order?.id == order.id && it.kind != MsgKinds.MSG_KIND_ORDER }
            val byBusiness = about.filter { it.from != o.from }
            val byCustomer = about.filter { it.from == o.from }
            val cancelled = about.any { it.kind == MsgKinds.MSG_KIND_ORDER_CANCEL }
            val status = when {
                cancelled -> OrderStatus.Cancelled
                byBusiness.any { it.kind == MsgKinds.MSG_KIND_ORDER_DONE } -> OrderStatus.Done
                byCustomer.any { it.kind == MsgKinds.MSG_KIND_ORDER_CLAIM } -> OrderStatus.Claimed
                else -> OrderStatus.New
            }
            OrderEntry(c.peer, o, order, isMe(o.from), status, cancelled)
        }
    }.sortedByDescending { it.msg.ts }

    // -- paid features --

    /** Whether [limit] is blocked: demo mode blocks every limit. */
    fun demoBlocks(limit: DemoLimit): Boolean = DemoMode.blocks(limit)

    /** Whether the business page may be turned on: it is the paid feature [PaidFeature.Business]. */
    fun canEnableRestaurant(): Boolean = featureUnlocked(PaidFeature.Business)

    private val _paidUntil = MutableStateFlow<Map<PaidFeature, Long>>(emptyMap())

    /** Until when each paid feature is paid, from the signed certificates of own key. */
    val paidUntil: StateFlow<Map<PaidFeature, Long>> = _paidUntil.asStateFlow()

    /** Whether [feature] may be used: own role grants paid features, or a valid certificate covers now. */
    fun featureUnlocked(feature: PaidFeature): Boolean =
        _myRole.value.hasPaidFeatures || (_paidUntil.value[feature] ?: 0L) > nowMillis()

    /** Whether own role or any valid certificate makes this node a paying user. */
    fun isPayingUser(): Boolean =
        _myRole.value.hasPaidFeatures || _paidUntil.value.values.any { it > nowMillis() }

    /** The certificates the paid server lists for [key]. */
    suspend fun refreshPaidSubscriptionsCertsLookup(key: String): List<PaidCert> = PaidCertsLookup(key)()

    /**
     * Rereads own paid certificates: only those naming own key, unexpired, not revoked and
     * signed by a trusted key count.
     */
    suspend fun refreshPaidSubscriptions() {
        val key = eventManager.profilePublicKey() ?: return
        val certs = refreshPaidSubscriptionsCerts(key) ?: return
        val now = nowMillis()
        val before = _paidUntil.value
        _paidUntil.value = certs.filter { c ->
            c.pubKey == key && c.until > now && c.sig !in revokedCerts.value && paidCertSigned(c)
        }.groupBy { it.feature }.mapValues { (_, l) -> l.maxOf { it.until } }
        logPaidChanges(before, _paidUntil.value)
    }

    private fun paidCertSigned(cert: PaidCert): Boolean {
        val sig = runCatching { Base64.getEncoder().encodeToString(cert.sig.hexToByteArray()) }.getOrNull()
            ?: return false
        val payload = cert.signedPayload.encodeToByteArray()
        return certKeys.value.any { key -> eventManager.verifyProfileSig(key, payload, sig) }
    }

    /** A payment for [feature] was started; kept until the certificates are reread. */
    fun markPaymentPending(feature: PaidFeature): Job = scope.launch {
        dbManager.putValue(PAID_PENDING_KEY + feature.name, nowMillis().toString())
    }

    /**
     * The payment for [value] came back. That grants nothing by itself: the pending mark is
     * cleared and the certificates are reread.
     */
    suspend fun markPaid(value: PaidFeature?) {
        if (value != null) dbManager.putValue(PAID_PENDING_KEY + value.name, "")
        refreshPaidSubscriptions()
    }

    /** An in-app payment for [feature] was confirmed; as [markPaid], the certificates decide. */
    fun markPaidConfirmed(feature: PaidFeature): Job = scope.launch { markPaid(feature) }

    // -- business page, registry check and promotion --

    private val _restaurant = MutableStateFlow(false)

    /** Whether own business page is on. */
    val restaurant: StateFlow<Boolean> = _restaurant.asStateFlow()

    private val _businessVerified = MutableStateFlow<Map<String, Boolean>>(emptyMap())

    /** Company ids looked up in the public registries: found or not. Ids not answered yet are absent. */
    val businessVerified: StateFlow<Map<String, Boolean>> = _businessVerified.asStateFlow()

    private val _promoteLastAt = MutableStateFlow(0L)

    /** When own business was last promoted; 0 when never. */
    val promoteLastAt: StateFlow<Long> = _promoteLastAt.asStateFlow()

    init {
        scope.launch {
            _restaurant.value = dbManager.getValue(RESTAURANT_KEY) == "1"
            _promoteLastAt.value = dbManager.getValue(PROMOTE_LAST_KEY)?.toLongOrNull() ?: 0L
        }
    }

    /**
     * Turns own business page on or off; kept across starts. Off takes the business out of the
     * profile and keeps it aside, on puts it back.
     */
    fun setRestaurant(v: Boolean): Job = scope.launch {
        _restaurant.value = v
        dbManager.putValue(RESTAURANT_KEY, if (v) "1" else "0")
        val me = _myProfile.value
        if (v && me.business == null) {
            val kept = dbManager.getValue(RESTAURANT_DRAFT_KEY)
                ?.let { raw -> runCatching { json.decodeFromString(BusinessInfo.serializer(), raw) }.getOrNull() }
            saveMyProfile(me.copy(business = kept ?: BusinessInfo())).join()
        } else if (!v && me.business != null) {
            dbManager.putValue(RESTAURANT_DRAFT_KEY, json.encodeToString(BusinessInfo.serializer(), me.business))
            saveMyProfile(me.copy(business = null)).join()
        }
    }

    /** Keeps [value] as own business in the profile, which goes to the peers as a profile change. */
    fun saveBusinessInfo(value: BusinessInfo): Job = scope.launch {
        saveMyProfile(_myProfile.value.copy(business = value)).join()
    }

    /** Looks the company id [ico] up in the registries; an unanswered lookup is not kept. */
    suspend fun verifyBusiness(ico: String) {
        val found = BusinessRegistry.exists(ico) ?: return
        _businessVerified.update { it + (ico to found) }
    }

    /** A promotion of own business is being paid; marked until the payment comes back. */
    fun markPromotePending(): Job = scope.launch {
        dbManager.putValue(PROMOTE_PENDING_KEY, nowMillis().toString())
    }

    /** Starts the payment of a promotion of the business in [saved]. */
    fun promoteRestaurant(saved: Profile): Job = scope.launch {
        if (saved.business?.name.isNullOrBlank()) return@launch
        markPromotePending().join()
        openUrl(BusinessPromote.getCheckoutUrl())
    }

    /**
     * The promotion payment came back: the pending mark is cleared, the week of waiting starts,
     * and own business is posted on the public wall.
     */
    suspend fun markPromoted() {
        if (dbManager.getValue(PROMOTE_PENDING_KEY).isNullOrEmpty()) return
        dbManager.putValue(PROMOTE_PENDING_KEY, "")
        val now = nowMillis()
        _promoteLastAt.value = now
        dbManager.putValue(PROMOTE_LAST_KEY, now.toString())
        val biz = _myProfile.value.business ?: return
        sendPublic(listOf(biz.name, biz.description).filter { it.isNotBlank() }.joinToString("\n"), asBusiness = true)
    }



    // -- work: job posts, bookings and meetings --

    /** Sends one job message of [kind] to [peer] with [text] and [job] or [worker]; kept in that chat. */
    private suspend fun sendJobKind(
        peer: String, kind: String, text: String?, job: JobPost? = null, worker: WorkerCard? = null,
    ) {
        val node = ChatPeer.node(peer)
        val msg = ChatMsg(
            publicUuid = randomId(), from = myNodeId, text = text, kind = kind, ts = nowMillis(), job = job,
            worker = worker,
        )
        dbManager.appendMessage(peer, msg)
        _msgStatus.update { it + (msg.publicUuid to MsgStatus.SENDING) }
        refreshConversations()
        refreshMessages(peer)
        val sent = runCatching { (eventManager as P2PEngine).sendChat(node, msg) }.isSuccess
        markReachable(node, sent)
        _msgStatus.update { it + (msg.publicUuid to if (sent) MsgStatus.SENT else MsgStatus.FAILED) }
        if (!sent) queueOutbox(node, msg, false)
    }

    /** Books the slot [slot] of [job] posted by [from]; [text] tells which slot. */
    fun bookJobSlot(from: String, job: JobPost, slot: Long, text: String): Job = scope.launch {
        sendJobKind(from, MsgKinds.MSG_KIND_JOB_BOOK, text, job.copy(slot = slot))
    }

    /** Answers [peer]'s booking of [job]'s slot: confirmed when [accept], else rejected. */
    fun answerJobBooking(peer: String, job: JobPost, accept: Boolean, slotText: String): Job = scope.launch {
        sendJobKind(peer, if (accept) MsgKinds.MSG_KIND_JOB_CONFIRM else MsgKinds.MSG_KIND_JOB_REJECT, slotText, job)
    }

    /**
     * The bookings in all conversations, by slot: each with the side that booked and its state
     * from the answers about the same post and slot.
     */
    suspend fun loadMeetings(): List<MeetingEntry> = _conversations.value.flatMap { c ->
        val msgs = dbManager.messagesForChat(c.peer).filter { !it.deleted && it.kind in MsgKinds.JOB_KINDS && it.job != null }
        msgs.filter { it.kind == MsgKinds.MSG_KIND_JOB_BOOK }.map { b ->
            val job = b.job!!
            val answers = msgs.filter {
                it.from != b.from && it.kind != MsgKinds.MSG_KIND_JOB_BOOK && it.job?.postId == job.postId && it.job?.slot == job.slot
            }
            val status = when {
                answers.any { it.kind == MsgKinds.MSG_KIND_JOB_CONFIRM } -> MeetingStatus.Confirmed
                answers.any { it.kind == MsgKinds.MSG_KIND_JOB_REJECT } -> MeetingStatus.Rejected
                else -> MeetingStatus.Pending
            }
            MeetingEntry(c.peer, b, job, isMe(b.from), status)
        }
    }.sortedWith(MeetingEntrySlotComparator)

    private fun meetingText(m: MeetingEntry): String =
        "${m.job.title} — ${formatDate(m.job.slot ?: 0L)} ${formatLocalClock(m.job.slot ?: 0L)}"

    /** A confirmed meeting: invites its peer to the call, titled with the job. */
    fun stateMeetingAction(m: MeetingEntry): Job = sendVideoInvite(m.peer, m.job.title)

    /** Confirms the booking [m] when [decide], else joins the confirmed meeting's call. */
    fun joinMeetingAction(m: MeetingEntry, decide: Boolean): Job =
        if (decide) answerJobBooking(m.peer, m.job, true, meetingText(m)) else stateMeetingAction(m)

    /** Rejects the booking [m]. */
    fun declineMeetingAction(m: MeetingEntry): Job = answerJobBooking(m.peer, m.job, false, meetingText(m))

    // -- worker cards --

    /** Keeps [card] as own worker card. */
    fun saveWorkerCard(card: WorkerCard): Job = scope.launch {
        _workerCard.value = card
        dbManager.putValue(WORKER_CARD_KEY, json.encodeToString(WorkerCard.serializer(), card))
    }

    /** Sends own worker card to [node] with [text]; the CV file goes along only [withCv]. */
    fun sendWorkerCard(node: String, text: String, withCv: Boolean = false): Job = scope.launch {
        val card = _workerCard.value
        if (!card.isFilled) return@launch
        sendJobKind(node, MsgKinds.MSG_KIND_JOB_CV, text, worker = if (withCv) card else card.copy(cv = null))
    }

    /** Asks [from] for its worker card and CV. */
    fun requestWorkerCv(from: String, askCardText: String): Job = scope.launch {
        sendJobKind(from, MsgKinds.MSG_KIND_CV_REQUEST, askCardText)
    }

    private val _workerCardsIn = MutableStateFlow<Map<String, WorkerCard>>(emptyMap())

    /** Worker cards peers sent or gave on request, by node. */
    val workerCardsIn: StateFlow<Map<String, WorkerCard>> = _workerCardsIn.asStateFlow()

    /** The newest worker card [nodeId] sent in its chat or gave on request; null when none came. */
    suspend fun receivedWorkerCard(nodeId: String): WorkerCard? =
        dbManager.messagesForChat(nodeId)
            .filter { !it.deleted && it.from == nodeId && it.kind == MsgKinds.MSG_KIND_JOB_CV && it.worker != null }
            .maxByOrNull { it.ts }?.worker
            ?: _workerCardsIn.value[nodeId]

    private val workerCardsAsked = ConcurrentHashMap.newKeySet<String>()

    /** Asks [node] for its worker card, once a session; the reply lands in [workerCardsIn]. */
    suspend fun fetchWorkerCardOnce(node: String) {
        if (isMe(node) || !workerCardsAsked.add(node)) return
        val ask = ChatMsg(publicUuid = randomId(), from = myNodeId, kind = MsgKinds.MSG_KIND_CARD_FETCH, ts = nowMillis())
        sendWireToPeer(node, ask)
    }

    /** A card request is answered with own filled card without the CV file; a reply is kept. */
    internal suspend fun onWorkerCardControl(from: String, msg: ChatMsg) {
        when (msg.kind) {
            MsgKinds.MSG_KIND_CARD_FETCH -> {
                val card = _workerCard.value.takeIf { it.isFilled } ?: return
                val reply = ChatMsg(
                    publicUuid = randomId(), from = myNodeId, kind = MsgKinds.MSG_KIND_CARD_REPLY, ts = nowMillis(),
                    worker = card.copy(cv = null),
                )
                sendWireToPeer(from, reply)
            }
            MsgKinds.MSG_KIND_CARD_REPLY -> msg.worker?.let { w -> _workerCardsIn.update { it + (from to w) } }
        }
    }

    // -- tickets --

    /** The order [orderId] a customer sent to this business, for checking its ticket; null when none. */
    suspend fun verifyTicketOrder(orderId: String): OrderEntry? =
        loadOrders().firstOrNull { it.order.id == orderId && !it.mine }

    // -- promo codes, VIP and super-promo --

    private val _promoCode = MutableStateFlow<String?>(null)

    /** The promo code entered, while it holds. */
    val promoCode: StateFlow<String?> = _promoCode.asStateFlow()

    internal val _vip = MutableStateFlow(false)

    /** Whether own role (or the demo tier) grants VIP. */
    val vip: StateFlow<Boolean> = _vip.asStateFlow()

    internal val _superPromo = MutableStateFlow(false)

    /** Whether own profile is the super-promo marker profile. */
    val superPromo: StateFlow<Boolean> = _superPromo.asStateFlow()

    /**
     * Activates the promo [code]: it must pass the offline check, then the role server must
     * issue a certificate for own key that proves a role here.
     */
    suspend fun activatePromo(code: String): PromoResult {
        val entered = code.trim().uppercase()
        if (!PromoCodes.isValid(entered)) return PromoResult.INVALID
        val key = eventManager.profilePublicKey() ?: return PromoResult.NETWORK
        val line = activatePromoLine(key, entered) ?: return PromoResult.NETWORK
        val cert = RoleCert.parse(line) ?: return PromoResult.NETWORK
        if (cert.pubKey != key) return PromoResult.TAKEN
        val next = _myProfile.value.copy(pubKey = key, roleCert = line)
        if (roleOf(next) == AppRole.NORMAL) return PromoResult.INVALID
        saveMyProfile(next).join()
        _myRole.value = roleOf(next)
        dbManager.putValue(ROLE_CODE_KEY, entered)
        dbManager.putValue(PROMO_CODE_KEY, entered)
        _promoCode.value = entered
        return PromoResult.OK
    }

    /** Drops the promo code and the role certificate it brought. */
    fun removePromo(): Job = scope.launch {
        dbManager.putValue(ROLE_CODE_KEY, "")
        dbManager.putValue(PROMO_CODE_KEY, "")
        _promoCode.value = null
        saveMyProfile(_myProfile.value.copy(roleCert = null)).join()
        _myRole.value = roleOf(_myProfile.value)
    }

    /**
     * Recomputes VIP (a role above normal, or a demo tier that grants it) and whether own
     * profile is the super-promo marker: a promo role with the marker first in both tag lists.
     */
    suspend fun refreshSuperPromo() {
        val role = _myRole.value
        val vipNow = role != AppRole.NORMAL || DemoMode.vipGranted()
        _vip.value = vipNow
        VipStatus.active.value = vipNow
        val p = _myProfile.value
        val marker = SuperPromo.matches(role == AppRole.PROMO, p.prefs, p.lookingFor)
        _superPromo.value = marker
        SuperPromoStatus.active.value = marker
    }

    // -- demo --

    /** Starts the local demo account of tier [t]: every demo limit blocks while it runs. */
    fun startDemo(t: DemoTier): Job = scope.launch {
        DemoMode.tier.value = t
        DemoMode.active.value = true
        dbManager.putValue(DemoMode.KEY_ACTIVE, "1")
        dbManager.putValue(DemoMode.KEY_TIER, t.name)
        saveMyProfile(
            _myProfile.value.copy(displayName = DemoMode.displayName(t), age = DemoMode.AGE, bio = DemoMode.BIO, demo = true),
        ).join()
        refreshSuperPromo()
    }

    // -- tip lock --

    private fun tipMutualHeart(node: String, profile: Profile?): Boolean =
        profile?.heartsGiven.orEmpty().any { isMe(it) } && node in _myProfile.value.heartsGiven.orEmpty()

    private fun selfIsTip(): Boolean = _myProfile.value.tipOpen || DemoMode.tipGranted()

    /** Whether [node]'s Tip account stays locked to this viewer. */
    fun tipLockedBy(node: String, profile: Profile?): Boolean =
        TipVisibility.locked(profile?.tipOpen == true, selfIsTip(), tipMutualHeart(node, profile))

    /** Whether exchange with [peer] is held back: own account is Tip and [peer] may not see it. */
    suspend fun tipLockedFor(peer: String): Boolean {
        val p = _profiles.value[peer]
        return TipVisibility.locked(selfIsTip(), p?.tipOpen == true, tipMutualHeart(peer, p))
    }

    // -- payment log --

    private val _paymentLog = MutableStateFlow<List<PaymentRecord>>(emptyList())

    /** Paid features granted and lost, as the certificates showed them, oldest first. */
    val paymentLog: StateFlow<List<PaymentRecord>> = _paymentLog.asStateFlow()

    /** Logs each feature whose paid-until changed from [before] to [after]. */
    private suspend fun logPaidChanges(before: Map<PaidFeature, Long>, after: Map<PaidFeature, Long>) {
        val now = nowMillis()
        val changed = (before.keys + after.keys).filter { before[it] != after[it] }
            .map { f -> PaymentRecord(now, f, after[f] != null, after[f] ?: 0L) }
        if (changed.isEmpty()) return
        _paymentLog.update { it + changed }
        dbManager.putValue(PAYMENT_LOG_KEY, _paymentLog.value.joinToString("\n") { it.encode() })
    }


    init {
        scope.launch {
            _promoCode.value = dbManager.getValue(PROMO_CODE_KEY)?.takeIf { it.isNotBlank() }
            _paymentLog.value = dbManager.getValue(PAYMENT_LOG_KEY).orEmpty().lines()
                .mapNotNull(PaidUntilDecoder(PaymentRecord))
        }
        scope.launch { AppStateRoleCollection(_vip, _myRole, _myProfile, this@AppState)(this) }
    }

    private val _referralPairing = MutableStateFlow<ReferralPairing?>(null)

    /** Own referral pairing (code, devices using it, clients who paid or not); null until the backend gave one. */
    val referralPairing: StateFlow<ReferralPairing?> = _referralPairing.asStateFlow()

    private val _partnersLoading = MutableStateFlow(false)

    /** True while [refreshPartners] runs. */
    val partnersLoading: StateFlow<Boolean> = _partnersLoading.asStateFlow()

    /**
     * Rereads the paired CLI devices from the pairing service and own referral pairing from the
     * backend (a query signed with the node key, as referral reports are).
     */
    suspend fun refreshPartners() {
        if (myNodeId.isEmpty()) return
        _partnersLoading.value = true
        try {
            refreshCliPaired()
            val query = "node=${URLEncoder.encode(myNodeId, Charsets.UTF_8)}"
            val auth = taxiAuthQuery("referral", myNodeId, reportReferralAuth(eventManager), nowMillis(), query) ?: return
            val res = httpRequest("$REFERRAL_URL?$query$auth", "GET", emptyMap(), null, 256 * 1024) ?: return
            if (!res.ok) return
            // A reply without a code is no pairing: a code entered here stays shown.
            runCatching { json.decodeFromString(ReferralPairing.serializer(), res.bytes.decodeToString()) }
                .getOrNull()?.takeIf { it.code.isNotBlank() }?.let { _referralPairing.value = it }
        } finally {
            _partnersLoading.value = false
        }
    }


    /** Whether [node]'s profile holds the PROMO role (a spam arbiter). */
    fun peerIsPromo(node: String): Boolean = roleOf(_profiles.value[node]) == AppRole.PROMO

    private val _referralCode = MutableStateFlow<String?>(null)

    /** The own referral code, kept in the store by the referral partner pairing; null while not paired. */
    val referralCode: StateFlow<String?> = _referralCode.asStateFlow()

    private val _referredBy = MutableStateFlow<String?>(null)

    /** The referral code of whoever recommended the app (entered by the user or from a ?ref= link). */
    val referredBy: StateFlow<String?> = _referredBy.asStateFlow()

    /** Keeps [code] as the referral this user came by. */
    fun setReferredBy(code: String): Job = scope.launch {
        _referredBy.value = code
        dbManager.putValue("referred_by", code)
    }

    init {
        scope.launch {
            _referralCode.value = dbManager.getValue("referral_code")?.takeIf { it.isNotBlank() }
            // Shown in Partners until the referral backend answers with its figures.
            _referralCode.value?.let { _referralPairing.compareAndSet(null, ReferralPairing(it)) }
            _referredBy.value = dbManager.getValue("referred_by")?.takeIf { it.isNotBlank() }
        }
    }

    // ---- SPAM/REPORT ----

    /** Banned nodes; nothing from them is shown or handled. */
    internal val banned = SnapshotSet<String>()

    internal val _blocked = MutableStateFlow<Set<String>>(emptySet())
    val blocked: StateFlow<Set<String>> = _blocked.asStateFlow()

    internal val _blockReasons = MutableStateFlow<Map<String, String>>(emptyMap())

    /** Why each blocked node was blocked ("spam", "fake", "harassing", ...). */
    val blockReasons: StateFlow<Map<String, String>> = _blockReasons.asStateFlow()

    private val _spamReports = MutableStateFlow<List<SpamReport>>(emptyList())

    /** Spam reports this node knows of: its own and those nearby peers sent. */
    val spamReports: StateFlow<List<SpamReport>> = _spamReports.asStateFlow()

    /**
     * Blocks [node]. Without a reason, or with one other than "spam"/"fake", the block is soft:
     * [node] is banned here only. "spam" and "fake" also report it to the nearby peers and the
     * spam arbiters.
     */
    fun ban(node: String, reason: String? = null): Job = scope.launch { banBody(node, reason) }

    /** Lifts the block of [id] and forgets why it was blocked. */
    fun unban(id: String): Job = scope.launch {
        banned -= id
        dbManager.unban(id)
        _blocked.value = banned.snapshot
        if (id in _blockReasons.value) {
            _blockReasons.value = _blockReasons.value - id
            persistBlockReasons()
        }
        invalidateNearby()
        refreshConversations()
    }

    internal suspend fun persistBlockReasons() {
        dbManager.putValue(
            BLOCK_REASONS_KEY,
            json.encodeToString(MapSerializer(String.serializer(), String.serializer()), _blockReasons.value),
        )
    }

    /** Keeps [reporter]'s report of [node]; a later report by the same reporter replaces the earlier. */
    internal suspend fun recordSpamReport(node: String, reporter: String, reason: String) {
        _spamReports.update { list ->
            list.filterNot { it.target == node && it.reporter == reporter } + SpamReport(node, reporter, reason, nowMillis())
        }
        persistSpamReports()
    }

    private suspend fun persistSpamReports() {
        dbManager.putValue(
            SPAM_REPORTS_KEY,
            _spamReports.value.joinToString("\n") { "${it.target}\t${it.reporter}\t${it.reason}\t${it.ts}" },
        )
    }

    /**
     * Tells the spam arbiters (online peers holding the PROMO role, recent enough to show the
     * alert) that [node] was blocked for [reason]; the alert is kept in each arbiter's chat.
     */
    internal suspend fun notifySpamArbiter(node: String, reason: String?) {
        val now = nowMillis()
        val text = if (reason == null) node else "$node\n$reason"
        seen.values
            .filter { a ->
                !isMe(a.nodeId) && a.nodeId != node && a.isOnlineNow(now) &&
                    !isNewerVersion(MinAppVersions.SPAM_ARBITER_MIN_APP_VERSION, a.appVer.orEmpty()) &&
                    roleOf(_profiles.value[a.nodeId]) == AppRole.PROMO
            }
            .forEach { a ->
                val msg = ChatMsg(publicUuid = randomId(), from = myNodeId, text = text, kind = MsgKinds.MSG_KIND_SPAM_ARBITER, ts = now)
                dbManager.appendMessage(a.nodeId, msg)
                sendWireToPeer(a.nodeId, msg)
            }
    }

    private val _spamClearedBy = MutableStateFlow<Map<String, String>>(emptyMap())

    /** Per cleared target: the arbiter who took it off the spam list. */
    val spamClearedBy: StateFlow<Map<String, String>> = _spamClearedBy.asStateFlow()

    /** How many distinct peers reported the target of [rep]. */
    fun spamCount(rep: List<SpamReport>): Int = rep.map { it.reporter }.distinct().size

    /**
     * Whether [rep] (the reports of one target) puts it on the spam list: a report by an arbiter
     * (PROMO role) does, otherwise [SPAM_CONFIRM_REPORTERS] distinct reporters do.
     */
    fun spamConfirmed(rep: List<SpamReport>): Boolean =
        rep.any { isMe(it.reporter) && _myRole.value == AppRole.PROMO || roleOf(_profiles.value[it.reporter]) == AppRole.PROMO } ||
            spamCount(rep) >= SPAM_CONFIRM_REPORTERS

    /** Takes back own report of [peer] and tells the nearby peers it was withdrawn. */
    fun withdrawMyReport(peer: String): Job = scope.launch {
        _spamReports.update { list -> list.filterNot { it.target == peer && isMe(it.reporter) } }
        persistSpamReports()
        val msg = ChatMsg(publicUuid = randomId(), from = myNodeId, text = peer, kind = MsgKinds.MSG_KIND_SPAM_CLEAR, ts = nowMillis())
        _nearby.value.map { it.announce }.filter { !isMe(it.nodeId) && it.nodeId != peer }
            .forEach { sendWithdrawal(it, msg) }
    }

    /** An arbiter's verdict: [peer] leaves the spam list here and at the nearby peers. */
    fun removeFromSpamList(peer: String): Job = scope.launch {
        _spamReports.update { list -> list.filterNot { it.target == peer } }
        _spamClearedBy.update { it + (peer to myNodeId) }
        persistSpamReports()
        val msg = ChatMsg(publicUuid = randomId(), from = myNodeId, text = peer, kind = MsgKinds.MSG_KIND_SPAM_CLEAR, ts = nowMillis())
        _nearby.value.map { it.announce }.filter { !isMe(it.nodeId) && it.nodeId != peer }
            .forEach { removeFromSpamListSend(this@AppState, it, msg) }
    }

    private val _reportTitle = MutableStateFlow("")

    /** Title of the problem report being written. */
    val reportTitle: StateFlow<String> = _reportTitle.asStateFlow()

    private val _reportBody = MutableStateFlow("")

    /** Text of the problem report being written. */
    val reportBody: StateFlow<String> = _reportBody.asStateFlow()

    private val _reportKind = MutableStateFlow(IncidentKind.AppBug)

    /** What the problem report is about. */
    val reportKind: StateFlow<IncidentKind> = _reportKind.asStateFlow()

    private val _reportShots = MutableStateFlow<List<ByteArray>>(emptyList())

    /** Screenshots (PNG) attached to the report, at most [REPORT_MAX_SHOTS]. */
    val reportShots: StateFlow<List<ByteArray>> = _reportShots.asStateFlow()

    /** Keeps the report's title and text, so a closed form opens with them again. */
    fun updateReportDraft(title: String, body: String): Job = scope.launch {
        _reportTitle.value = title
        _reportBody.value = body
        dbManager.putValue(REPORT_TITLE_KEY, title)
        dbManager.putValue(REPORT_BODY_KEY, body)
    }

    fun updateReportKind(kind: IncidentKind): Job = scope.launch {
        _reportKind.value = kind
        dbManager.putValue(REPORT_KIND_KEY, kind.name)
    }

    /** Reads the saved report draft into [reportTitle], [reportBody] and [reportKind]. */
    suspend fun loadReportDraft() {
        _reportTitle.value = dbManager.getValue(REPORT_TITLE_KEY).orEmpty()
        _reportBody.value = dbManager.getValue(REPORT_BODY_KEY).orEmpty()
        dbManager.getValue(REPORT_KIND_KEY)?.let { k -> IncidentKind.entries.firstOrNull { it.name == k } }
            ?.let { _reportKind.value = it }
    }

    /** Drops the draft: title, text and screenshots. */
    fun clearReportDraft(): Job = scope.launch {
        _reportShots.value = emptyList()
        updateReportDraft("", "").join()
    }

    /** Attaches the screenshot [png], unless the report already holds [REPORT_MAX_SHOTS]. */
    fun addReportShot(png: ByteArray) {
        _reportShots.update { if (it.size >= REPORT_MAX_SHOTS) it else it + png }
    }

    /** Attaches a captured screen, encoded as PNG. */
    fun addReportShot(image: ImageBitmap) {
        imageBitmapPng(image)?.let { addReportShot(it) }
    }

    fun removeReportShot(index: Int) {
        _reportShots.update { list -> if (index in list.indices) list.filterIndexed { i, _ -> i != index } else list }
    }

    private val _revokedSpamAlerts = MutableStateFlow<Set<String>>(emptySet())

    /** Ids of the spam-alert messages an arbiter revoked here. */
    val revokedSpamAlerts: StateFlow<Set<String>> = _revokedSpamAlerts.asStateFlow()

    private val _reportFabOffset = MutableStateFlow(0f to 0f)

    /** Where the user dragged the report button (px from its bottom-end spot). */
    val reportFabOffset: StateFlow<Pair<Float, Float>> = _reportFabOffset.asStateFlow()

    fun setReportFabOffset(x: Float, y: Float): Job = scope.launch {
        _reportFabOffset.value = x to y
        dbManager.putValue(REPORT_FAB_KEY, "$x,$y")
    }

    /** Revokes the spam alert [msgId]: its [target] leaves the spam list here and nearby. */
    fun revokeSpamAlert(msgId: String, target: String): Job = scope.launch {
        _revokedSpamAlerts.update { it + msgId }
        dbManager.putValue(REVOKED_SPAM_ALERTS_KEY, _revokedSpamAlerts.value.joinToString(","))
        removeFromSpamList(target).join()
    }

    /** Whether this node itself is on the spam list, by the reports it has heard of. */
    fun imSpamListed(): Boolean =
        myNodeId.isNotEmpty() && spamConfirmed(_spamReports.value.filter { it.target == myNodeId })

    /** Logs how many targets are reported and how many of them are listed. */
    fun logSpamState() {
        val byTarget = _spamReports.value.groupBy { it.target }
        val listed = byTarget.count { (_, rep) -> spamConfirmed(rep) }
        println("spam: ${_spamReports.value.size} hlášení, ${byTarget.size} nahlášených, $listed na seznamu")
    }

    /** Spam-list messages from [from]: a block report ("target|reason") or a withdrawal (target). */
    private suspend fun onSpamControl(from: String, msg: ChatMsg) {
        val text = msg.text.orEmpty()
        when (msg.kind) {
            MsgKinds.MSG_KIND_BLOCK_REPORT -> {
                val target = text.substringBefore("|")
                val reason = text.substringAfter("|", "").ifBlank { return }
                if (target.isBlank() || target == from) return
                recordSpamReport(target, from, reason)
                println("spam: ${from.take(10)} nahlásil ${target.take(10)} ($reason)")
            }
            MsgKinds.MSG_KIND_SPAM_CLEAR -> {
                if (text.isBlank()) return
                // The reporter withdraws its own report; an arbiter clears every report of the target.
                if (roleOf(_profiles.value[from]) == AppRole.PROMO) {
                    _spamReports.update { list -> list.filterNot { it.target == text } }
                    _spamClearedBy.update { it + (text to from) }
                } else {
                    _spamReports.update { list -> list.filterNot { it.target == text && it.reporter == from } }
                }
                persistSpamReports()
            }
        }
    }

    /** Reads the block reasons and the spam reports the last session kept. */
    private suspend fun loadSpamState() {
        dbManager.getValue(BLOCK_REASONS_KEY)?.let { raw ->
            runCatching { json.decodeFromString(MapSerializer(String.serializer(), String.serializer()), raw) }
                .getOrNull()?.let { _blockReasons.value = it }
        }
        _revokedSpamAlerts.value = dbManager.getValue(REVOKED_SPAM_ALERTS_KEY).orEmpty().split(",").filter { it.isNotBlank() }.toSet()
        dbManager.getValue(REPORT_FAB_KEY)?.split(",")?.mapNotNull { it.toFloatOrNull() }?.takeIf { it.size == 2 }
            ?.let { (x, y) -> _reportFabOffset.value = x to y }
        _spamReports.value = dbManager.getValue(SPAM_REPORTS_KEY).orEmpty().lines().mapNotNull { line ->
            val f = line.split("\t")
            if (f.size != 4) null else SpamReport(f[0], f[1], f[2], f[3].toLongOrNull() ?: return@mapNotNull null)
        }
    }

    private val _spamHidden = MutableStateFlow<Set<String>>(emptySet())

    /** Spam-listed nodes the lists leave out here ([hiddenSpamTargets]: none for a VIP, the PROMO role or open tips). */
    val spamHidden: StateFlow<Set<String>> = _spamHidden.asStateFlow()

    init {
        scope.launch {
            combine(_spamReports, _vip, _myRole, _myProfile) { reports, vip, role, me ->
                hiddenSpamTargets(reports, vip, role, me.tipOpen)
            }.collect { _spamHidden.value = it }
        }
    }

    /** Sends the report draft (kind, title, text, screenshots) with [context]; the draft is cleared after. */
    fun sendReport(context: String): Job = scope.launch {
        sendReport(_reportShots.value, _reportKind.value, _reportTitle.value, _reportBody.value, context)
        clearReportDraft().join()
    }

    /**
     * Posts a problem report to the report backend, signed with the node key ([reportAuthSig]);
     * true when the backend took it.
     */
    suspend fun postReport(subject: String, body: String, shotsB64: List<String>): Boolean {
        if (myNodeId.isEmpty()) return false
        val ts = nowMillis()
        val sig = reportAuthSig(myNodeId, ts, subject, body, shotsB64, eventManager.postReportSigner())
            ?.takeIf { it.isNotEmpty() } ?: return false
        val payload = buildJsonObject {
            put("node", myNodeId)
            put("ts", ts)
            put("subject", subject)
            put("text", body)
            put("shots", JsonArray(shotsB64.map { JsonPrimitive(it) }))
            put("sig", sig)
        }.toString().encodeToByteArray()
        val res = httpRequest(REPORT_URL, "POST", mapOf("Content-Type" to CliDefaults.JSON_MIME), payload, REPORT_REPLY_LIMIT, REPORT_TIMEOUT_MS)
        println("report: ${subject.take(40)} -> ${res?.status}")
        return res?.ok == true
    }

    private val _reportMails = MutableStateFlow<List<ReportMail>>(emptyList())

    /** The reports in the crash mailbox (inbox and archive), newest first. */
    val reportMails: StateFlow<List<ReportMail>> = _reportMails.asStateFlow()

    private val _reportMailsRead = MutableStateFlow<Set<String>>(emptySet())

    /** Ids of the reports opened here. */
    val reportMailsRead: StateFlow<Set<String>> = _reportMailsRead.asStateFlow()

    private val _reportMailsLoading = MutableStateFlow(false)

    /** True while the mailbox is being read. */
    val reportMailsLoading: StateFlow<Boolean> = _reportMailsLoading.asStateFlow()

    /** Reads the mailbox into [reportMails]; while it is unconfigured or unreachable the list stays. */
    suspend fun loadReportMails() {
        _reportMailsRead.value = dbManager.getValue(REPORT_MAILS_READ_KEY).orEmpty().split(",").filter { it.isNotBlank() }.toSet()
        if (!CrashMailbox.configured) return
        _reportMailsLoading.value = true
        try {
            CrashMailbox.list()?.let { _reportMails.value = it }
        } finally {
            _reportMailsLoading.value = false
        }
    }

    fun refreshReportMails(): Job = scope.launch { loadReportMails() }

    fun markReportMailRead(id: String): Job = scope.launch {
        _reportMailsRead.update { it + id }
        dbManager.putValue(REPORT_MAILS_READ_KEY, _reportMailsRead.value.joinToString(","))
    }

    /** Moves report [id] to [state] ("new", "starred", "archived") in the mailbox, and here once it did. */
    fun setReportMailState(id: String, state: String): Job = scope.launch {
        if (CrashMailbox.setState(id, state)) {
            _reportMails.update { list -> list.map { if (it.id == id) it.copy(state = state) else it } }
        }
    }

    /** Report attachments (and managing reports) need the mailbox account. */
    fun reportAttachmentsAllowed(): Boolean = CrashMailbox.configured

    /** File [index] of report [mailId], null when it can't be had. */
    suspend fun reportAttachment(mailId: String, index: Int): ByteArray? =
        CrashMailbox.attachment(mailId, index, REPORT_ATTACHMENT_LIMIT)

    private val _reportBubbleSignal = MutableStateFlow(0)

    /** Grows by one each time the report form is asked to open: the report overlay's open signal. */
    val reportBubbleSignal: StateFlow<Int> = _reportBubbleSignal.asStateFlow()

    fun openReportBubble() {
        _reportBubbleSignal.update { it + 1 }
    }

    /** Takes back own follow invite of [node] that waits in the invited list. */
    fun withdrawAccepted(node: String): Job = scope.launch {
        _followInvitesOut.update { it - node }
        persistFollow()
    }

    // ---- CALLS ----
    internal val _activeCall = MutableStateFlow<ActiveCall?>(null)

    /** The call in flight, null when none. */
    val activeCall: StateFlow<ActiveCall?> = _activeCall.asStateFlow()

    /** Sends one call signal to [other] over a fresh signal stream, which is closed after it. */
    suspend fun sendCallSignalOnce(other: String, envelope: Envelope) {
        val ch = eventManager.openCallSignal(other)
        try {
            ch.send(envelope)
        } finally {
            ch.close()
        }
    }

    /** Invites [nodeId] to a video call with [interestMsg] as the invitation's text. */
    fun sendVideoInvite(nodeId: String, interestMsg: String): Job = scope.launch {
        val msg = ChatMsg(
            publicUuid = randomId(), from = myNodeId, text = interestMsg, kind = MsgKinds.MSG_KIND_VIDEO_INVITE, ts = nowMillis(),
        )
        dbManager.appendMessage(nodeId, msg)
        refreshConversations()
        sendWireToPeer(nodeId, msg)
    }

    /** Hangs up: the peer and everyone joined learn it, and the ended call clears shortly after. */
    suspend fun endCall() {
        val call = _activeCall.value ?: return
        (listOf(call.peer) + call.joined).filter { !isMe(it) }.distinct().forEach { other ->
            runCatching { sendCallSignalOnce(other, CallEnd("hangup")) }
        }
        clearActiveCallAfterDelay(call)
    }

    /**
     * Calls [node] ([audioOnly], or in [groupName]'s call). Where calls are not supported (the
     * desktop) nothing is dialled and no call is set: the screens show the chat instead.
     */
    fun startCall(node: String, audioOnly: Boolean = false, groupName: String? = null) {
        if (!callsSupported()) {
            println("call: hovory tu nejsou podporovány, ${if (audioOnly) "hlasový " else ""}hovor s ${node.take(10)} se nezahajuje")
            return
        }
        val call = ActiveCall(peer = node, isCaller = true, title = groupName)
        _activeCall.value = call
        scope.launch { ringTimeout(this@AppState, call) }
    }

    /** Opens own multichat room ([groupName] as its title); not where calls are not supported. */
    fun startMultichat(groupName: String? = null) {
        if (!callsSupported()) {
            println("call: hovory tu nejsou podporovány, multichat se neotevírá")
            return
        }
        _activeCall.value = ActiveCall(peer = myNodeId, isCaller = true, multichat = true, title = groupName)
    }

    // ---- SETTINGS/UI ----

    private val _tabOrder = MutableStateFlow<List<String>>(emptyList())

    /** Tab names in the order the user arranged them; empty until one was saved. */
    val tabOrder: StateFlow<List<String>> = _tabOrder.asStateFlow()

    private val _hiddenTabs = MutableStateFlow(DEFAULT_HIDDEN_TABS)

    /** Names of the tabs the user hid; the default hidden set while none was saved. */
    val hiddenTabs: StateFlow<Set<String>> = _hiddenTabs.asStateFlow()

    private val _debugHoneypot = MutableStateFlow(false)

    /** Debug switch: the antispam honeypot is on. */
    val debugHoneypot: StateFlow<Boolean> = _debugHoneypot.asStateFlow()

    private val _debugMode = MutableStateFlow(DebugAppMode.REAL)

    /** Debug override of the account mode, local only. */
    val debugMode: StateFlow<DebugAppMode> = _debugMode.asStateFlow()

    private val _backupPassword = MutableStateFlow<String?>(null)

    /** The password backups are sealed with, null when none was set. */
    val backupPassword: StateFlow<String?> = _backupPassword.asStateFlow()

    /** Keeps the password backups are sealed with (Settings → App, the backup password row). */
    fun setBackupPassword(pw: String): Job = scope.launch {
        _backupPassword.value = pw
        dbManager.putValue(BACKUP_PASSWORD_KEY, pw)
    }

    /** Saves the tab order ([order] as tab names). */
    fun setTabOrder(order: List<String>): Job = scope.launch {
        _tabOrder.value = order
        dbManager.putValue(TAB_ORDER_KEY, order.joinToString(","))
    }

    /** Hides or shows the tab [name]. */
    fun setTabHidden(name: String, hidden: Boolean): Job = scope.launch {
        _hiddenTabs.update { if (hidden) it + name else it - name }
        dbManager.putValue(HIDDEN_TABS_KEY, _hiddenTabs.value.joinToString(","))
    }

    fun setDebugHoneypot(on: Boolean): Job = scope.launch {
        _debugHoneypot.value = on
        dbManager.putValue(DEBUG_HONEYPOT_KEY, if (on) "1" else "0")
    }

    fun setDebugMode(m: DebugAppMode): Job = scope.launch {
        _debugMode.value = m
        dbManager.putValue(DEBUG_MODE_KEY, m.name)
    }

    /** Reads the tab layout, the debug switches and the backup password the last session kept. */
    private suspend fun loadSettings() {
        _tabOrder.value = dbManager.getValue(TAB_ORDER_KEY).orEmpty().split(",").filter { it.isNotBlank() }
        _hiddenTabs.value = dbManager.getValue(HIDDEN_TABS_KEY)?.split(",")?.filter { it.isNotBlank() }?.toSet()
            ?: DEFAULT_HIDDEN_TABS
        _debugHoneypot.value = dbManager.getValue(DEBUG_HONEYPOT_KEY) == "1"
        dbManager.getValue(DEBUG_MODE_KEY)?.let { k -> DebugAppMode.entries.firstOrNull { it.name == k } }
            ?.let { _debugMode.value = it }
        _backupPassword.value = dbManager.getValue(BACKUP_PASSWORD_KEY)?.takeIf { it.isNotEmpty() }
        _termsAccepted.value = dbManager.getValue(TERMS_ACCEPTED_KEY) == "1"
        _adult.value = dbManager.getValue(BIRTH_DATE_KEY)?.let { runCatching { java.time.LocalDate.parse(it) }.getOrNull() }
            ?.let { isAdult(it) }
    }

    private val _termsAccepted = MutableStateFlow(false)

    /** Whether the user accepted the terms (TermsDialog blocks the app until then). */
    val termsAccepted: StateFlow<Boolean> = _termsAccepted.asStateFlow()

    /** Accepts the terms; kept in the store. */
    fun acceptTerms(): Job = scope.launch {
        _termsAccepted.value = true
        dbManager.putValue(TERMS_ACCEPTED_KEY, "1")
    }

    private val _adult = MutableStateFlow<Boolean?>(null)

    /** The age gate's answer: null while no birth date was given, false when it makes the user under 18. */
    val adult: StateFlow<Boolean?> = _adult.asStateFlow()

    private fun isAdult(birth: java.time.LocalDate): Boolean =
        java.time.Period.between(birth, java.time.LocalDate.now()).years >= ADULT_AGE

    /**
     * The birth date typed in the age gate. False when it is no real past date; otherwise it is
     * kept on this device only and decides [adult].
     */
    fun confirmBirthDate(year: Int, month: Int, day: Int): Boolean {
        val birth = runCatching { java.time.LocalDate.of(year, month, day) }.getOrNull() ?: return false
        if (year < MIN_BIRTH_YEAR || birth.isAfter(java.time.LocalDate.now())) return false
        _adult.value = isAdult(birth)
        scope.launch { dbManager.putValue(BIRTH_DATE_KEY, birth.toString()) }
        return true
    }

    private val _cliApprovalAsk = MutableStateFlow<CliApprovalAsk?>(null)

    /** A paired CLI's ask waiting for the user's approval (CliApprovalDialog). */
    val cliApprovalAsk: StateFlow<CliApprovalAsk?> = _cliApprovalAsk.asStateFlow()

    /** A CLI's approval ask (`askId|action|expiresAt|preview`); a malformed one is dropped. */
    private fun onCliAsk(from: String, text: String?) {
        CliApprovalAsk.parse(from, text)?.let { _cliApprovalAsk.value = it }
    }

    /**
     * Answers the waiting CLI ask with the [code] the user typed (the asker approves only its own
     * code); null refuses it.
     */
    fun answerCliApproval(code: String?): Job = scope.launch {
        val ask = _cliApprovalAsk.value ?: return@launch
        _cliApprovalAsk.value = null
        val msg = ChatMsg(
            publicUuid = randomId(), from = myNodeId, kind = MsgKinds.MSG_KIND_CLI_RESPONSE, ts = nowMillis(),
            text = "${ask.requestId}|${code.orEmpty()}",
        )
        runCatching { (eventManager as P2PEngine).sendChat(ask.from, msg) }
            .onFailure { println("evritro: odpověď na schválení se nepodařilo odeslat — ${it.message}") }
    }

    // ---- NESTED TYPES ----

    data class ReceivedAlbum(
        val from: String,
        val album: Album,
        val ts: Long,
        val peer: String? = null,
        val msgId: String? = null,
    )

    enum class BoltResult { OPENED, REQUESTED, NEEDS_PICKUP, OLD_PEER }

    enum class FileSendResult { SENT, TOO_BIG, OLD_PEER, UNKNOWN_PEER }

    enum class PromoResult { OK, INVALID, TAKEN, NETWORK }

    companion object {
        /** Media stores that hold albums: own and received ones, and the public ones. */
        val ALBUM_STORAGES: List<String> = listOf("albums", "pubalbums")

        private val CONTENT_SYNC_KINDS = setOf(
            MsgKinds.MSG_KIND_CONTENT_SYNC, MsgKinds.MSG_KIND_CONTENT_REQ, MsgKinds.MSG_KIND_CONTENT_REC,
        )

        private const val GRID_KIND_KEY = "grid_kind"
        private const val LAST_READ_KEY = "last_read:"
        private const val ROLE_CODE_KEY = "role_code"
        private const val CLI_CLONE_PENDING_KEY = "cli_clone_pending"
        private const val CLONE_SIG_HEADER = "X-Node-Sig"
        private const val NOTE_KEY = "note:"
        private const val RELAY_SPOOL = "relay_spool"
        private const val GROUPS_KEY = "groups"
        private const val PHRASES_KEY = "sent_phrases"
        private const val FOLLOWERS_KEY = "followers"
        private const val FOLLOWING_KEY = "following"
        private const val FOLLOW_REQ_OUT_KEY = "follow_requests_out"
        private const val FOLLOW_REQ_IN_KEY = "follow_requests_in"
        private const val FOLLOW_INV_OUT_KEY = "follow_invites_out"
        private const val FOLLOW_INV_IN_KEY = "follow_invites_in"
        private const val PRIVATE_FEED_STORE = "private_feed"
        private const val PUBLIC_SEEN_KEY = "lastread_public"
        private const val LIKE_COUNTS_KEY = "post_like_counts"
        private const val DISLIKE_COUNTS_KEY = "post_dislike_counts"
        private const val LIKERS_KEY = "post_likers"
        private const val DISLIKERS_KEY = "post_dislikers"
        private const val INTERESTS_IN_KEY = "interests_in"
        private const val INTERESTS_OUT_KEY = "interests_out"
        private const val INTERESTS_SEEN_KEY = "interests_seen_at"
        private const val VISITORS_IN_KEY = "visitors_in"
        private const val VISITORS_SEEN_KEY = "visitors_seen_at"
        private const val LIKES_SEEN_KEY = "likes_seen_at"
        private const val SEEN_EVENTS_KEY = "seen_events"
        private const val DISMISSED_NOTIFS_KEY = "dismissed_notifs"
        private const val BEHAVIOR_KEY = "behavior"
        private const val MISSED_SUMMARY_KEY = "missed_summary"
        private const val OWN_ALBUMS_STORE = "albums"
        private const val RECENT_MEDIA_HIDDEN_KEY = "recent_media_hidden"
        private const val PUBLIC_ALBUMS_STORE = "pubalbums"
        private const val ALBUM_GRANTS_OUT_KEY = "album_grants_out"
        private const val ALBUM_GRANTS_IN_KEY = "album_grants_in"
        private const val ALBUM_EROTIC_MANUAL_KEY = "album_erotic_manual"
        private const val PROMO_CODE_KEY = "promo_code"
        private const val PAYMENT_LOG_KEY = "payment_log"
        private const val REFERRAL_URL = "https://app-backend.example/referral"
        private const val WORKER_CARD_KEY = "worker_card"
        private const val TAXI_HISTORY_KEY = "taxi_history"
        private const val PAID_PENDING_KEY = "paid_pending:"
        private const val TAXI_DRIVER_KEY = "taxi_driver"
        private const val TAXI_DRIVER_FORM_KEY = "taxi_driver_form"
        /** The taxi payment backend, the one ride payments are settled with. */
        private const val TAXI_BACKEND = "https://app-backend.example/taxi"
        private const val RESTAURANT_KEY = "restaurant_on"
        private const val RESTAURANT_DRAFT_KEY = "restaurant_draft"
        private const val PROMOTE_LAST_KEY = "promote_last_at"
        private const val PROMOTE_PENDING_KEY = "promote_pending"
        private val TAXI_SIGNAL_KINDS = setOf(
            MsgKinds.MSG_KIND_TAXI_OFFER, MsgKinds.MSG_KIND_TAXI_ACCEPT, MsgKinds.MSG_KIND_TAXI_CANCEL,
            MsgKinds.MSG_KIND_TAXI_POS, MsgKinds.MSG_KIND_TAXI_ARRIVED, MsgKinds.MSG_KIND_TAXI_BOARDED,
            MsgKinds.MSG_KIND_TAXI_FINISHED, MsgKinds.MSG_KIND_TAXI_PAID, MsgKinds.MSG_KIND_TAXI_RATING,
        )
        private const val PUBLIC_STORE = "public"

        /** Stores that appendMessage lists among the conversations although no peer is behind them. */
        private val NON_PEER_STORES = setOf(PUBLIC_STORE, OWN_ALBUMS_STORE, PRIVATE_FEED_STORE, RELAY_SPOOL)
        private const val PRIVATE_TIMELINE_STORE = "private_timeline"
        private const val CLI_APPROVAL_TIMEOUT_MS = 120_000L
        private val secureRandom = java.security.SecureRandom()
        private const val BLOCK_REASONS_KEY = "block_reasons"
        private const val SPAM_REPORTS_KEY = "spam_reports"
        private const val REPORT_FAB_KEY = "report_fab"
        private const val REVOKED_SPAM_ALERTS_KEY = "revoked_spam_alerts"
        private const val REPORT_TITLE_KEY = "report_title"
        private const val REPORT_BODY_KEY = "report_body"
        private const val REPORT_KIND_KEY = "report_kind"
        private const val REPORT_MAILS_READ_KEY = "report_mails_read"
        /** The report backend (the taxi backend's host); a stand-in on this machine through the stand-in setting. */
        private const val REPORT_URL = "https://app-backend.example/report"
        private const val REPORT_REPLY_LIMIT = 64 * 1024
        private const val REPORT_TIMEOUT_MS = 30_000
        private const val REPORT_ATTACHMENT_LIMIT = 8 * 1024 * 1024
        /** Distinct reporters that put a target on the spam list. */
        private const val SPAM_CONFIRM_REPORTERS = 3
        private const val TAB_ORDER_KEY = "tab_order"
        private const val HIDDEN_TABS_KEY = "hidden_tabs"
        private const val DEBUG_HONEYPOT_KEY = "debug_honeypot"
        private const val DEBUG_MODE_KEY = "debug_mode"
        private const val BACKUP_PASSWORD_KEY = "backup_password"
        private const val TERMS_ACCEPTED_KEY = "terms_accepted"
        private const val BIRTH_DATE_KEY = "birth_date"
        private const val ADULT_AGE = 18
        private const val MIN_BIRTH_YEAR = 1900
        private const val TIMELINE_TTL_KEY = "timeline_ttl"
        private const val POI_ALWAYS_KEY = "poi_always"
        private const val POI_NEVER_KEY = "poi_never"

        /** Presence is republished this often (well inside the 5-minute online window). */
        private const val REPUBLISH_MS = 60_000L
        private const val CONTENT_SYNC_BACKOFF_MS = 5 * 60_000L
        private const val CATCH_UP_PEERS = 8
        private const val PERSIST_NEARBY_MS = 60_000L
        private const val PERSIST_NEARBY_MAX = 200
    }
}
