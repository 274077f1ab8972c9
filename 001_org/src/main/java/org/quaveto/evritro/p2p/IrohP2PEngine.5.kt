package org.quaveto.evritro.p2p

import computer.iroh.BiStream
import java.io.ByteArrayOutputStream
import java.io.PipedInputStream
import java.io.PipedOutputStream
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.flow.MutableSharedFlow
import org.quaveto.evritro.core.Ack
import org.quaveto.evritro.core.AddrRequest
import org.quaveto.evritro.core.AddrResponse
import org.quaveto.evritro.core.AlbumPhotoGate
import org.quaveto.evritro.core.AlbumPhotoRequest
import org.quaveto.evritro.core.AlbumPhotoResponse
import org.quaveto.evritro.core.AlbumVideoGate
import org.quaveto.evritro.core.AlbumVideoRequest
import org.quaveto.evritro.core.AlbumVideoResponse
import org.quaveto.evritro.core.CallAccept
import org.quaveto.evritro.core.CallAnswer
import org.quaveto.evritro.core.CallEnd
import org.quaveto.evritro.core.CallIceCandidate
import org.quaveto.evritro.core.CallOffer
import org.quaveto.evritro.core.Chat
import org.quaveto.evritro.core.CloneGate
import org.quaveto.evritro.core.CloneRequest
import org.quaveto.evritro.core.CloneResponse
import org.quaveto.evritro.core.DeviceKind
import org.quaveto.evritro.core.Envelope
import org.quaveto.evritro.core.FrameCodec
import org.quaveto.evritro.core.HandoverGate
import org.quaveto.evritro.core.Hello
import org.quaveto.evritro.core.MediaPart
import org.quaveto.evritro.core.MediaPartAck
import org.quaveto.evritro.core.MediaPartRequest
import org.quaveto.evritro.core.MsgKinds
import org.quaveto.evritro.core.PhotoRequest
import org.quaveto.evritro.core.PhotoResponse
import org.quaveto.evritro.core.PostVideoGate
import org.quaveto.evritro.core.PrivateTimelineGate
import org.quaveto.evritro.core.PrivateTimelinePageRequest
import org.quaveto.evritro.core.PrivateTimelinePageResponse
import org.quaveto.evritro.core.Profile
import org.quaveto.evritro.core.ProfileHeadRequest
import org.quaveto.evritro.core.ProfileRequest
import org.quaveto.evritro.core.ProfileResponse
import org.quaveto.evritro.core.PublicAlbumsGate
import org.quaveto.evritro.core.PublicAlbumsHeadRequest
import org.quaveto.evritro.core.PublicAlbumsRequest
import org.quaveto.evritro.core.PublicAlbumsResponse
import org.quaveto.evritro.core.SecurityMonitor
import org.quaveto.evritro.core.TakeoverAck
import org.quaveto.evritro.core.TakeoverAsk
import org.quaveto.evritro.core.TakeoverClaim
import org.quaveto.evritro.core.TakeoverGate
import org.quaveto.evritro.core.TakeoverMode
import org.quaveto.evritro.core.TakeoverRequest
import org.quaveto.evritro.core.TakeoverResponse
import org.quaveto.evritro.core.TimelineGate
import org.quaveto.evritro.core.TimelinePageRequest
import org.quaveto.evritro.core.TimelinePageResponse
import org.quaveto.evritro.core.TimelineRequest
import org.quaveto.evritro.core.TimelineResponse
import org.quaveto.evritro.core.TipGate
import org.quaveto.evritro.core.VersionGate
import org.quaveto.evritro.core.VideoRequest
import org.quaveto.evritro.core.VideoResponse
import org.quaveto.evritro.core.parseMessageIds
import org.quaveto.evritro.core.syncHasNews
import org.quaveto.evritro.core.missingMessagesFor
import org.quaveto.evritro.core.zipAppData
import org.quaveto.evritro.core.withoutVideoBytes
import org.quaveto.evritro.core.headOnly
import org.quaveto.evritro.core.tipSilhouetteOnly
import org.quaveto.evritro.core.takeoverChunk
import org.quaveto.evritro.provider.PartServeGate

class IrohP2PEngine : P2PEngine {

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private lateinit var provideProfile: () -> Profile
    private val _events = MutableSharedFlow<PeerEvent>()

    private val peerAddrs = ConcurrentHashMap<String, Pair<String, List<String>>>()
    private val peerAddrsAt = ConcurrentHashMap<String, Long>()
    internal suspend fun handleInbound(remote: String, bi: BiStream, env: Envelope) {
        if (!HandoverGate.allows(remote) &&
            env !is TakeoverRequest && env !is TakeoverClaim && env !is CloneRequest) {
            println("p2p: ztlumeno (přenos/zámek) — ${env::class.simpleName} od ${remote.take(10)} se nezpracuje")
            return
        }
        when (env) {
            is ProfileRequest -> {
                val p = provideProfile()
                val out = if (TipGate.locked(remote)) tipSilhouetteOnly(p) { bytes -> bytes } else withoutVideoBytes(p)
                FrameCodec.write(bi, ProfileResponse(out))
            }
            is ProfileHeadRequest -> {
                val p = provideProfile()
                val out = if (TipGate.locked(remote))
                    tipSilhouetteOnly(p) { bytes -> bytes }
                else headOnly(p)
                FrameCodec.write(bi, ProfileResponse(out))
            }
            is PhotoRequest -> {
                val bytes = if (TipGate.locked(remote)) ByteArray(0)
                else provideProfile().photos.firstOrNull { it.id == env.id }?.bytes ?: ByteArray(0)
                FrameCodec.write(bi, PhotoResponse(env.id, bytes))
            }
            is VideoRequest -> {
                val bytes = if (TipGate.locked(remote)) ByteArray(0) else {
                    provideProfile().videos.firstOrNull { it.id == env.id }?.bytes
                        ?: PostVideoGate.resolve(remote, env.id)
                        ?: ByteArray(0)
                }
                FrameCodec.write(bi, VideoResponse(env.id, bytes))
            }
            is AlbumVideoRequest -> {
                val b = AlbumVideoGate.resolve(remote, env.albumId, env.videoId) ?: ByteArray(0)
                FrameCodec.write(bi, AlbumVideoResponse(env.albumId, env.videoId, b))
            }
            is AddrRequest -> {
                val e = peerAddrs[env.nodeId]
                val fresh = System.currentTimeMillis() - (peerAddrsAt[env.nodeId] ?: 0L) <= 21_600_000L
                val direct = if (fresh) e?.second ?: emptyList() else emptyList()
                FrameCodec.write(bi, AddrResponse(env.nodeId, e?.first, direct))
            }
            is PublicAlbumsRequest -> {
                val albums = PublicAlbumsGate.resolve(remote)
                    .map { withoutVideoBytes(it) }
                FrameCodec.write(bi, PublicAlbumsResponse(albums))
            }
            is PublicAlbumsHeadRequest -> {
                val albums = PublicAlbumsGate.resolve(remote)
                    .map { headOnly(it) { bytes -> bytes } }
                FrameCodec.write(bi, PublicAlbumsResponse(albums))
            }
            is TimelineRequest -> {
                val have = env.have.toSet()
                val posts = TimelineGate.resolve()
                val missing = posts.filterNot { it.publicUuid in have }
                    .map { it.copy(video = it.video?.copy(bytes = ByteArray(0)), album = it.album?.let { al -> withoutVideoBytes(al) }) }
                FrameCodec.write(bi, TimelineResponse(missing, posts.map { it.publicUuid }))
            }
            is TimelinePageRequest -> {
                val have = env.have.toSet()
                val (posts, more) = TimelineGate.resolvePage(env.beforeTs, env.limit)
                val missing = posts.filterNot { it.publicUuid in have }
                    .map { it.copy(video = it.video?.copy(bytes = ByteArray(0)), album = it.album?.let { al -> withoutVideoBytes(al) }) }
                FrameCodec.write(bi, TimelinePageResponse(missing, more))
            }
            is PrivateTimelinePageRequest -> {
                val (posts, more) = PrivateTimelineGate.resolvePage(remote, env.beforeTs, env.limit)
                println("p2p: private page pro ${remote.take(10)} -> ${posts.size} postů")
                val slim = posts.map { p -> p.copy(album = p.album?.let { al -> withoutVideoBytes(al) }) }
                FrameCodec.write(bi, PrivateTimelinePageResponse(slim, more))
            }
            is AlbumPhotoRequest -> {
                val b = AlbumPhotoGate.resolve(remote, env.albumId, env.photoId) ?: ByteArray(0)
                FrameCodec.write(bi, AlbumPhotoResponse(env.albumId, env.photoId, b))
            }
            is CloneRequest -> {
                val zip = if (CloneGate.enabled) try {
                    val out = ByteArrayOutputStream()
                    zipAppData(out, { }, onSkip = { false })
                    out.toByteArray()
                } catch (t: Throwable) { ByteArray(0) } else ByteArray(0)
                FrameCodec.write(bi, CloneResponse(zip))
            }
            is TakeoverClaim -> {
                val ok = TakeoverGate.claimed?.invoke(remote, env.deviceName, DeviceKind.ofCode(env.deviceKind)) ?: false
                println("p2p: claim od ${remote.take(10)} — zamčeno=$ok")
                FrameCodec.write(bi, TakeoverAck(ok))
            }
            is TakeoverRequest -> {
                val handler = TakeoverGate.handle
                val linked = TakeoverGate.isLinked?.invoke(remote) == true
                val sinceMap = env.since.mapNotNull { line ->
                    val uuid = line.substringBeforeLast("|")
                    val ts = line.substringAfterLast("|").toLongOrNull()
                    if (uuid.isNotBlank() && ts != null) uuid to ts else null
                }.toMap()
                if (env.syncOnly) {
                    if (!linked) { FrameCodec.write(bi, TakeoverResponse(TakeoverMode.DENIED, null, true)); return }
                    val adalSeHod = env.profileHash != null &&
                        TakeoverGate.myProfileHash?.invoke().let { it != null && it != env.profileHash }
                    val parsedIds = parseMessageIds(env.msgIds)
                    val midParsed = if (env.msgIds.isNotEmpty()) parsedIds else null
                    val news = if (adalSeHod) true else try {
                        syncHasNews(env.have.toSet(), sinceMap, midParsed, env.stateHash)
                    } catch (_: Throwable) { true }
                    if (!news) { FrameCodec.write(bi, TakeoverResponse(TakeoverMode.CLONE, null, true)); return }
                    val zip = try {
                        val haveSet = env.have.toSet()
                        val out = ByteArrayOutputStream()
                        zipAppData(out, { }, onSkip = { false }, skipVideoUuids = haveSet, sinceByUuid = if (midParsed != null) emptyMap() else sinceMap, midFilter = midParsed?.let { missingMessagesFor(it) }, minAlbumMs = 16 * 1024 * 1024L, withoutAlbum = env.storedZip)
                        out.toByteArray()
                    } catch (_: Throwable) { null }
                    if (zip == null || zip.isEmpty()) { FrameCodec.write(bi, TakeoverResponse(TakeoverMode.CLONE, null, true)); return }
                    val size = 8 * 1024 * 1024
                    var off0 = 0
                    while (off0 < zip.size) {
                        val end = minOf(off0 + size, zip.size)
                        FrameCodec.write(bi, takeoverChunk(env.binFrames, TakeoverMode.CLONE, zip.copyOfRange(off0, end), end >= zip.size, zip.size.toLong()))
                        off0 = end
                    }
                    val ack = try { withTimeout(300_000L) { FrameCodec.read(bi) } } catch (_: Throwable) { null }
                    val okAck = (ack as? TakeoverAck)?.ok ?: false
                    println("p2p: sync ${zip.size} B na ${remote.take(10)} — doručeno=$okAck")
                    return
                }
                val mode: TakeoverMode = when {
                    linked -> { println("p2p: přepnutí na spárované zařízení ${remote.take(10)} — přenos bez dotazu"); TakeoverMode.TRANSFER }
                    handler == null -> TakeoverMode.DENIED
                    else -> try {
                        handler(TakeoverAsk(remote, env.deviceName, DeviceKind.ofCode(env.deviceKind), env.appVer))
                    } catch (_: Throwable) { TakeoverMode.DENIED }
                }
                if (mode == TakeoverMode.TRANSFER && linked && env.profileHash != null) {
                    val noNews = if (TakeoverGate.myProfileHash?.invoke() != env.profileHash) false else try {
                        val parsedIds = parseMessageIds(env.msgIds)
                        !syncHasNews(env.have.toSet(), sinceMap, if (env.msgIds.isNotEmpty()) parsedIds else null, env.stateHash)
                    } catch (_: Throwable) { false }
                    if (noNews) {
                        // Spárované zařízení se stejným profilem a bez novinek: přepnutí bez přenosu dat.
                        FrameCodec.write(bi, TakeoverResponse(mode, null, true))
                        val ack = try { withTimeout(300_000L) { FrameCodec.read(bi) } } catch (_: Throwable) { null }
                        val okAck = (ack as? TakeoverAck)?.ok ?: false
                        println("p2p: okamžité přepnutí na ${remote.take(10)} (bez dat) — potvrzeno=$okAck")
                        if (!okAck) return
                        TakeoverGate.confirmed?.invoke(
                            TakeoverAsk(remote, env.deviceName, DeviceKind.ofCode(env.deviceKind), env.appVer), mode)
                        return
                    }
                }
                val ask = TakeoverAsk(remote, env.deviceName, DeviceKind.ofCode(env.deviceKind), env.appVer)
                if (mode == TakeoverMode.DENIED) { FrameCodec.write(bi, TakeoverResponse(mode, null, true)); return }

                val backup = TakeoverGate.backupBeforeTransfer
                if (backup != null) {
                    val ok = try { backup() } catch (_: Throwable) { false }
                    println("p2p: takeover — záloha před přenosem ${if (ok) "zapsána" else "SELHALA"}")
                }

                // Producent zipuje data na pozadí do roury, tady se čtou a posílají po rámcích 8 MB.
                val output = PipedInputStream(8 * 1024 * 1024)
                val pipeOut = PipedOutputStream(output)
                val estimate = AtomicLong(0L)
                val prodErr = AtomicReference<Throwable?>(null)
                val producer = scope.launch(Dispatchers.IO) {
                    try {
                        pipeOut.use { out ->
                            zipAppData(out, { }, onSkip = { false }, withoutAlbum = env.storedZip, onEstimate = { estimate.set(it) })
                        }
                    } catch (t: Throwable) {
                        prodErr.set(t)
                    }
                }
                var off = 0L; var frames = 0; var ok = true
                try {
                    val size = 8 * 1024 * 1024
                    val buf = ByteArray(size)
                    while (true) {
                        var n = 0
                        while (n < size) {
                            val got = output.read(buf, n, size - n)
                            if (got < 0) break
                            n += got
                        }
                        val last = n < size  // EOF nastal v polovině čtení → toto je poslední (třeba neúplný) rámec
                        if (n == 0 && frames > 0 && !last) continue
                        val tot = maxOf(estimate.get(), off + n)
                        FrameCodec.write(bi, takeoverChunk(env.binFrames, mode, buf.copyOf(n), last, tot))
                        frames++; off += n
                        TakeoverGate.progress?.invoke(.5f + .5f * (off.toFloat() / maxOf(tot, 1L)))
                        if (last) break
                    }
                    producer.join()
                    prodErr.get()?.let { throw it }
                } catch (t: Throwable) {
                    println("p2p: takeover — přenos dat selhal: $t")
                    runCatching { producer.cancel() }
                    TakeoverGate.failed?.invoke(ask, t)
                    ok = false
                }
                runCatching { output.close() }
                println("p2p: takeover od ${remote.take(10)} -> $mode ($off B, $frames rámců, odesláno=$ok)")
                if (!ok) return
                val ack = try { withTimeout(300_000L) { FrameCodec.read(bi) } } catch (_: Throwable) { null }
                val okAck = (ack as? TakeoverAck)?.ok ?: false
                println("p2p: takeover $off B na ${remote.take(10)} — doručeno=$okAck")
                if (okAck) TakeoverGate.confirmed?.invoke(
                    TakeoverAsk(remote, env.deviceName, DeviceKind.ofCode(env.deviceKind), env.appVer), mode)
            }
            is Chat -> {
                if (VersionGate.outdated) {
                    println("p2p: ZAHOZENO verzní bránou — chat ${env.msg.publicUuid.take(8)} od ${remote.take(10)}")
                    return
                }
                // Přeposílaný chat (autor není spojení) musí nést platný podpis autora.
                val relayed = env.msg.kind in MsgKinds.RELAYED_KINDS && env.msg.from != remote
                if (relayed && !verifyMsgSig(env.msg)) {
                    SecurityMonitor.report(SecurityMonitor.Kind.CHAT_FROM_MISMATCH,
                        "přeposláno bez platného podpisu: ${env.msg.from.take(10)} přes ${remote.take(10)}, kind=${env.msg.kind}")
                    println("p2p: ZAHOZENO bez podpisu — chat ${env.msg.publicUuid.take(8)} kind=${env.msg.kind} od ${remote.take(10)}")
                    return
                }
                if (!relayed && env.msg.from != remote) {
                    // Přímý chat, ale odesilatel nesedí s identitou spojení → neshoda.
                    SecurityMonitor.report(SecurityMonitor.Kind.CHAT_FROM_MISMATCH,
                        "tvrdí ${env.msg.from.take(10)}, skutečně ${remote.take(10)}, kind=${env.msg.kind}")
                    println("p2p: ZAHOZENO neshoda identity — chat ${env.msg.publicUuid.take(8)} tvrdí ${env.msg.from.take(10)}, spojení ${remote.take(10)}")
                    return
                }
                try { FrameCodec.write(bi, Ack(env.msg.publicUuid)) } catch (_: Throwable) {}
                _events.emit(PeerEvent.Chat(remote, env.msg))
                println("p2p: chat ${env.msg.publicUuid.take(8)} kind=${env.msg.kind} zařazen do fronty od ${remote.take(10)}")
            }
            is MediaPartRequest -> {
                val b = PartServeGate.read?.invoke(env.tid, env.seq) ?: return
                val total = PartServeGate.total?.invoke(env.tid) ?: 0
                try { FrameCodec.write(bi, MediaPart(env.tid, env.seq, total, b)) } catch (_: Throwable) {}
            }
            is MediaPart -> {
                if (VersionGate.outdated) return
                try { FrameCodec.write(bi, MediaPartAck(env.tid, env.seq)) } catch (_: Throwable) {}
                _events.emit(PeerEvent.MediaPart(remote, env.tid, env.seq, env.total, env.bytes))
            }
            is Hello -> {
                // Hello musí nést stejnou identitu, jakou má spojení; jinak zahoď.
                if (env.me.nodeId != remote) {
                    SecurityMonitor.report(SecurityMonitor.Kind.HELLO_ID_MISMATCH,
                        "tvrdí ${env.me.nodeId.take(10)}, skutečně ${remote.take(10)}")
                    return
                }
                _events.emit(PeerEvent.Hello(env.me))
            }
            // Signály hovoru předej aplikaci.
            is CallOffer, is CallAnswer, is CallAccept, is CallIceCandidate, is CallEnd -> {
                _events.emit(PeerEvent.CallSignal(remote, env))
            }
            else -> Unit
        }
    }

    private companion object

}
