package org.quaveto.evritro.vm

/**
 * Collects announces for [area] from the discovery transport; each one [acceptAnnounce] lets through
 * is handled and remembered as a shared announce. [verified] is kept for the whole collection.
 * Without a transport there is nothing to start.
 */
internal suspend fun AppState.observeAnnounces(area: List<String>) {
    // A new map per call, so verification results are shared only among the announces of this one
    // collection.
    val verified = LinkedHashMap<String, Boolean>()
    val transport = discovery ?: return
    transport.observeArea(area).collect { ann ->
        if (!acceptAnnounce(ann, verified)) return@collect
        handleAnnounce(ann)
        rememberSharedAnnounce(ann)
    }
}
