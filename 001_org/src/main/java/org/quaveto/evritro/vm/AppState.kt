package org.quaveto.evritro.vm

import java.util.concurrent.ConcurrentHashMap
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
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.withTimeoutOrNull
import org.quaveto.evritro.core.Album
import org.quaveto.evritro.core.ChatPeer
import org.quaveto.evritro.core.CliApprovalAsk
import org.quaveto.evritro.core.Photo
import org.quaveto.evritro.core.ProfileChanged
import org.quaveto.evritro.core.TaxiRide
import org.quaveto.evritro.core.VideoClip
import org.quaveto.evritro.core.WorkerCard
import org.quaveto.evritro.core.isComplete
import org.quaveto.evritro.core.isDisplayable
import org.quaveto.evritro.core.publicAlive
import kotlinx.serialization.json.Json
import org.quaveto.evritro.core.APP_VERSION
import org.quaveto.evritro.core.AppForeground
import org.quaveto.evritro.core.AppShutdown
import org.quaveto.evritro.core.Announce
import org.quaveto.evritro.core.CatchUpState
import org.quaveto.evritro.core.ChatMsg
import org.quaveto.evritro.core.CoarseLocation
import org.quaveto.evritro.core.DeepLinks
import org.quaveto.evritro.core.GRID_FILTERS_KEY
import org.quaveto.evritro.core.GRID_QUERY_KEY
import org.quaveto.evritro.core.Geohash
import org.quaveto.evritro.core.GridFilters
import org.quaveto.evritro.core.GridKind
import org.quaveto.evritro.core.Incognito
import org.quaveto.evritro.core.MsgKinds
import org.quaveto.evritro.core.MyGeoHint
import org.quaveto.evritro.core.PoiPresence
import org.quaveto.evritro.core.Profile
import org.quaveto.evritro.core.VersionGate
import org.quaveto.evritro.core.contentHash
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
                _myProfile.value = dbManager.cachedProfile(myNodeId) ?: _myProfile.value.copy(nodeId = myNodeId)
            }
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
            kind == MsgKinds.MSG_KIND_CLI_RESPONSE -> onCliResponse(ev.from, ev.msg.text)
            kind == null || kind in MsgKinds.CHAT_VISIBLE_KINDS -> receiveChat(ev.from, ev.msg, ev)
            else -> ensureProfileForChatFirst(ev)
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

    /** Known profiles of other peers by node id. */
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
     * Whether an announce from discovery may be handled: not ours, not banned, and signed by its
     * node. [verified] remembers each node's result for the current collection.
     */
    suspend fun acceptAnnounce(ann: Announce, verified: MutableMap<String, Boolean>): Boolean {
        if (ann.nodeId.isBlank() || isMe(ann.nodeId) || ann.nodeId in banned) return false
        val key = "${ann.nodeId}|${ann.sig}"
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
    fun isNewPeer(nodeId: String): Boolean = seen[nodeId]?.isNewProfile(nowMillis()) == true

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
            .filter { ChatPeer.node(it) !in banned }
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
    }

    /** Opens [peer]'s chat: its messages count as read while it stays open. */
    fun openChat(peer: String): Job = scope.launch {
        openPeer = peer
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
    ): Job = scope.launch {
        if (text.isNullOrBlank() && image == null && video == null && album == null) return@launch
        val msg = ChatMsg(
            publicUuid = randomId(), from = myNodeId, text = text, image = image, video = video, album = album,
            ts = nowMillis(),
        )
        dbManager.appendMessage(peer, msg)
        _msgStatus.update { it + (msg.publicUuid to MsgStatus.SENDING) }
        refreshConversations()
        val node = ChatPeer.node(peer)
        val sent = runCatching { (eventManager as P2PEngine).sendChat(node, msg) }.isSuccess
        markReachable(node, sent)
        _msgStatus.update { it + (msg.publicUuid to if (sent) MsgStatus.SENT else MsgStatus.FAILED) }
        if (!sent) queueOutbox(node, msg, false)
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
        ensureProfileForChatFirst(ev)
        if (openPeer == from) markRead(from)
        refreshConversations()
        flushOutbox(from)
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

    /** Rereads the wall from the store: posts that are alive, newest first. */
    fun refreshPublic(): Job = scope.launch {
        val now = nowMillis()
        _publicPosts.value = dbManager.messagesMeta(PUBLIC_STORE)
            .filter { !it.deleted && it.group == null && it.from !in banned }
            .filter { !(_timelineTtl.value && !it.publicAlive(now)) }
            .distinctBy { it.publicUuid }
            .sortedByDescending { it.ts }
        _followedPrivatePosts.value = dbManager.messagesMeta(PRIVATE_TIMELINE_STORE)
            .filter { !it.deleted && it.from !in banned && !isMe(it.from) }
            .distinctBy { it.publicUuid }
            .sortedByDescending { it.ts }
        // Authors whose profiles are not known yet are looked up, so their posts can show.
        val missing = (_publicPosts.value + _followedPrivatePosts.value).map { it.from }
            .filter { !isMe(it) && it !in _profiles.value }.distinct()
        if (missing.isNotEmpty()) scope.launch { EnsureAuthorProfilesAction(missing, this@AppState)() }
    }

    /**
     * Posts [text] (with an optional photo, taxi ride or album) on the public wall: signed,
     * kept, and sent to every peer online nearby; those not reached get it from the outbox.
     */
    fun sendPublic(
        text: String,
        image: Photo? = null,
        taxi: TaxiRide? = null,
        album: Album? = null,
        fromCli: Boolean = false,
        asBusiness: Boolean = false,
    ): Job = scope.launch {
        val msg = eventManager.signMsg(
            ChatMsg(
                publicUuid = randomId(), from = myNodeId, text = text, image = image, album = album, taxi = taxi,
                kind = MsgKinds.MSG_KIND_PUBLIC, ts = nowMillis(), asBusiness = asBusiness,
            ),
        )
        dbManager.appendMessage(PUBLIC_STORE, msg)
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

    /** A public post or its deletion from [from], taken when its author's signature holds. */
    private suspend fun receivePublic(from: String, msg: ChatMsg) {
        if (msg.from in banned || !eventManager.verifyMsgSig(msg)) return
        when (msg.kind) {
            MsgKinds.MSG_KIND_PUBLIC -> {
                if (dbManager.message(PUBLIC_STORE, msg.publicUuid) != null) return
                dbManager.appendMessage(PUBLIC_STORE, msg.copy(localTs = nowMillis()))
                ensureProfile(msg.from)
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

    // ---- REACTIONS/SOCIAL ----

    // ---- ALBUMS/MEDIA ----

    // ---- TAXI ----

    // ---- BUSINESS/WORK/PAY ----

    private val _workerCard = MutableStateFlow(WorkerCard())

    /** Own worker card (staff card / CV). */
    val workerCard: StateFlow<WorkerCard> = _workerCard.asStateFlow()

    /** The business name of [node]'s profile, null when it has none. */
    fun bizPeerName(node: String): String? =
        _profiles.value[node]?.business?.name?.takeIf { it.isNotBlank() }

    // ---- SPAM/REPORT ----

    /** Banned nodes; nothing from them is shown or handled. */
    internal val banned = SnapshotSet<String>()

    internal val _blocked = MutableStateFlow<Set<String>>(emptySet())
    val blocked: StateFlow<Set<String>> = _blocked.asStateFlow()

    // ---- CALLS ----

    internal val _activeCall = MutableStateFlow<ActiveCall?>(null)

    /** The call in progress, null when there is none. */
    val activeCall: StateFlow<ActiveCall?> = _activeCall.asStateFlow()

    // ---- SETTINGS/UI ----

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
        private const val WORKER_CARD_KEY = "worker_card"
        private const val PUBLIC_STORE = "public"
        private const val PRIVATE_TIMELINE_STORE = "private_timeline"
        private const val CLI_APPROVAL_TIMEOUT_MS = 120_000L
        private val secureRandom = java.security.SecureRandom()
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
