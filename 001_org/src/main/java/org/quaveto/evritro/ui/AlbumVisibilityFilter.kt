/*
 * Album predicate that reads its Compose state on every call, so each result follows the current
 * values.
 */
package org.quaveto.evritro.ui

import androidx.compose.runtime.State
import org.quaveto.evritro.core.Album
import org.quaveto.evritro.core.Profile

internal class AlbumVisibilityFilter(
    private val node: String,
    private val mine: Boolean,
    private val vipViewer: State<Boolean>,
    private val profiles: State<Map<String, Profile>>,
    private val seenAlbums: State<Set<String>>,
) : (Album) -> Boolean {
    override fun invoke(alb: Album): Boolean {
        // A VIP viewer gets false when the node's profile is missing or not VIP, before the seen
        // check runs.
        if (vipViewer.value && profiles.value[node]?.vip != true) return false
        return !mine && alb.hideAfterSeen && alb.id in seenAlbums.value
    }
}
