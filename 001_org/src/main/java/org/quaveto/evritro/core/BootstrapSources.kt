package org.quaveto.evritro.core

/**
 * Sources used to bootstrap peer discovery: the peer API origin, relay
 * endpoints and remote lists of peer disco ids. A `txt:` source names a
 * DNS TXT record that is resolved via Google DNS-over-HTTPS.
 */
object BootstrapSources {
    val DEFAULT: List<String> = emptyList()

    // The public origin; the peer API lives under /peer and /peers.
    val PEER_BASES = listOf("https://meshnode.example")

    val RELAY_URLS: List<String> = listOf(
        "https://relay.meshnode.example/",
        "https://meshnode.example/relay/",
        "http://relay.meshnode.example/",
        "http://meshnode.example/relay/",
    )

    // Remote lists of peer disco ids. `txt:` makes httpUrl resolve it via
    // Google DNS-over-HTTPS; idsFrom extracts the hex ids.
    val REMOTE = PEER_BASES.map { "$it/bootstrap.txt" } + listOf(
        "txt:bootstrap.meshnode.example",
        // Final fallback: the same id list as plain text.
        "https://raw.githubusercontent.com/example-user/example-repo/main/peers.txt",
    )

    /** Where this client introduces itself to a peer. */
    const val PEER_HELLO = "https://meshnode.example/peer"

    /** Where this client asks for the next batch of peers. */
    const val PEERS = "https://meshnode.example/peers"

    /** Matches a 64-character lowercase hex disco id. */
    val HEX_ID = Regex("[0-9a-f]{64}")
    private const val TXT_PREFIX = "txt:"

    /**
     * Hello URL registering this client under its disco id, with the
     * [geohash] hint (defaulting to MyGeoHint) appended when set.
     */
    fun helloUrl(discoId: String, geohash: String? = MyGeoHint.value.value): String =
        "https://meshnode.example/peer?id=$discoId${geoParam(geohash)}"

    /** Hello URLs for every entry of [PEER_BASES]. */
    fun helloUrls(discoId: String, geohash: String? = MyGeoHint.value.value): List<String> =
        PEER_BASES.map { "$it/peer?id=$discoId${geoParam(geohash)}" }

    /** Peers URL, optionally identifying this client by [discoId]. */
    fun peersUrl(discoId: String? = null): String =
        "https://meshnode.example/peers${discoId?.let { "?id=$it" }.orEmpty()}"

    /** Peers URLs for every entry of [PEER_BASES]. */
    fun peersUrls(discoId: String? = null): List<String> =
        PEER_BASES.map { "$it/peers${discoId?.let { id -> "?id=$id" }.orEmpty()}" }

    /** Converts geohash to query param string, or returns empty string if geohash is null or blank. */
    private fun geoParam(geohash: String?): String =
        geohash?.filter { it.isLetterOrDigit() }?.take(4)?.takeIf { it.isNotBlank() }
            ?.let { "&geo=$it" }.orEmpty()

    /**
     * Turns a source into a fetchable URL: `txt:` names become a
     * DNS-over-HTTPS TXT query, anything else is returned unchanged.
     */
    fun httpUrl(source: String): String =
        if (source.startsWith(TXT_PREFIX)) {
            val name = source.removePrefix(TXT_PREFIX)
            "https://dns.google/resolve?name=$name&type=TXT"
        } else source

    fun idsFrom(body: String): List<String> =
        HEX_ID.findAll(body).map { it.value }.distinct().toList()
}
