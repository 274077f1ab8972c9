package org.quaveto.evritro.core

/**
 * Platform seam for the public albums listing ([PublicAlbumsRequest]): resolves
 * the albums a relay publishes. Defaults to an empty list until a platform
 * installs its own resolver.
 */
public object PublicAlbumsGate {
    public var resolve: suspend (relay: String) -> List<Album> = { emptyList() }
}
