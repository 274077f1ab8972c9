/*
 * Maps the selected FavoritesSub to the screen composable that fills the tab body, passing the
 * shared AppState and the open callback through unchanged.
 */
package org.quaveto.evritro.ui

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import org.quaveto.evritro.vm.AppState

class FavoritesTabContent(
    private val sub: FavoritesSub,
    private val state: AppState,
    private val onOpen: (String) -> Unit,
) {
    @Composable
    operator fun BoxScope.invoke() {
        when (sub) {
            FavoritesSub.New -> NewContactsScreen(state, onOpen)
            FavoritesSub.Online -> OnlineContactsScreen(state, onOpen)
            FavoritesSub.Spam -> SpamListScreen(state, onOpen)
            FavoritesSub.Followers -> FollowersSubtab(state, onOpen)
            FavoritesSub.Groups -> GroupsScreen(state, onOpen)
            else -> ContactListScreen(state, sub == FavoritesSub.Blocked, onOpen)
        }
    }
}
