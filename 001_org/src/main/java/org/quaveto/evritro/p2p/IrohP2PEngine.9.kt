package org.quaveto.evritro.p2p

import computer.iroh.Connection
import computer.iroh.Endpoint
import computer.iroh.EndpointAddr
import computer.iroh.EndpointId
import java.util.concurrent.ConcurrentHashMap
import org.quaveto.evritro.core.Album
import org.quaveto.evritro.core.Alpn
import org.quaveto.evritro.core.ChatMsg
import org.quaveto.evritro.core.Profile

class IrohP2PEngine : P2PEngine {

    private companion object

    private lateinit var endpoint: Endpoint

    // Naučené adresy peerů: node -> (relay, přímé adresy) a čas, kdy byly naučeny.
    private val peerAddrs = ConcurrentHashMap<String, Pair<String, List<String>>>()
    private val peerAddrsAt = ConcurrentHashMap<String, Long>()

    private suspend fun connectToOnce(node: String): Connection {
        val hint = addrFor(node)
        val hintRelay = hint.relayUrl()
        val hintDirect = hint.directAddresses()
        // Bez naučené adresy (žádný relay ani přímé adresy) jen jeden pokus.
        if (hintRelay == null && hintDirect.isEmpty()) return endpoint.connect(hint, Alpn.APP_ALPN)

        val eid = EndpointId.fromString(node.trim())
        // 1) Nejdřív naučená adresa z adresáře.
        runCatching { return endpoint.connect(hint, Alpn.APP_ALPN) }.onFailure { e ->
            val ageS = (System.currentTimeMillis() - (peerAddrsAt[node] ?: 0L)) / 1000
            println("p2p: ${node.take(10)} přes naučenou adresu nešel ($e) — relay=${hintRelay ?: "žádný"}, přímých=${hintDirect.size}, stáří=${ageS}s")
        }
        // 2) Bez relaye, nebo když už první pokus šel jen přes relay, zbývá discovery.
        if (hintRelay == null || hintDirect.isEmpty()) {
            println("p2p: ${node.take(10)} zkouším discovery")
            return endpoint.connect(EndpointAddr(eid, null, emptyList()), Alpn.APP_ALPN)
        }
        // 3) Přímé adresy nefungují — zapamatuj si jen relay a zkus spojení přes něj.
        peerAddrs[node] = Pair(hintRelay, emptyList()); savePeerAddrs()
        runCatching { return endpoint.connect(EndpointAddr(eid, hintRelay, emptyList()), Alpn.APP_ALPN) }.onFailure { e ->
            println("p2p: ${node.take(10)} ani jen přes relay nešel ($e), zkouším discovery")
        }
        // Last resort. An exception thrown here reaches the caller.
        return endpoint.connect(EndpointAddr(eid, null, emptyList()), Alpn.APP_ALPN)
    }

    /**
     * A reply of the wrong type gives an empty list instead of an error.
     */
    override suspend fun fetchPublicAlbums(node: String): List<Album> = withLink(node) { s ->
        s.request(FetchPublicAlbums()); (s.awaitReply() as? PublicAlbums)?.albums ?: emptyList()
    }

    override suspend fun fetchPublicAlbumsHead(node: String): List<Album> = withLink(node) { s ->
        s.request(FetchPublicAlbumsHead()); (s.awaitReply() as? PublicAlbums)?.albums ?: emptyList()
    }

    override suspend fun fetchTimeline(node: String, have: List<String>): Pair<List<ChatMsg>, List<String>> = withLink(node) { s ->
        s.request(FetchTimeline(have)); (s.awaitReply() as? Timeline)?.let { it.msgs to it.missing } ?: (emptyList<ChatMsg>() to emptyList())
    }

    override suspend fun fetchTimelinePage(node: String, beforeTs: Long, limit: Int, have: List<String>): Pair<List<ChatMsg>, Boolean> = withLink(node) { s ->
        s.request(FetchTimelinePage(beforeTs, limit, have)); (s.awaitReply() as? TimelinePage)?.let { it.msgs to it.more } ?: (emptyList<ChatMsg>() to false)
    }

    override suspend fun fetchPrivateTimelinePage(node: String, beforeTs: Long, limit: Int): Pair<List<ChatMsg>, Boolean> = withLink(node) { s ->
        s.request(FetchPrivateTimelinePage(beforeTs, limit)); (s.awaitReply() as? TimelinePage)?.let { it.msgs to it.more } ?: (emptyList<ChatMsg>() to false)
    }

    override suspend fun fetchAlbumPhoto(node: String, albumId: String, photoId: String): ByteArray? = withLink(node) { s ->
        s.request(FetchAlbumPhoto(albumId, photoId)); (s.awaitReply() as? PhotoBytes)?.bytes
    }

    override suspend fun fetchProfile(node: String): Profile? = withLink(node) { s ->
        s.request(FetchProfile()); (s.awaitReply() as? ProfileReply)?.profile
    }

    // Nejdřív jen lehká hlava profilu; když selže nebo nic nevrátí, stáhne se celý profil.
    override suspend fun fetchProfileHead(node: String): Profile? {
        // A failed or null head request falls back to the full profile, and errors from that fetch
        // propagate.
        val head = runCatching {
            withLink(node) { s -> s.request(FetchProfileHead()); (s.awaitReply() as? ProfileReply)?.profile }
        }.getOrNull()
        return head ?: fetchProfile(node)
    }

    override suspend fun fetchPhoto(node: String, photoId: String): ByteArray? = withLink(node) { s ->
        s.request(FetchPhoto(photoId)); (s.awaitReply() as? PhotoBytes)?.bytes
    }
}
