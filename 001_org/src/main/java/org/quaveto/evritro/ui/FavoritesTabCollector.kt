package org.quaveto.evritro.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.flow.FlowCollector

/** A non-null value → show the Favorites tab on its followers list, if that tab is available. */
internal class FavoritesTabCollector(
    private val currentTabs: State<List<Tab>>,
    private val stack: MutableState<List<Nav>>,
    private val tab: MutableState<Tab>,
    private val favoritesSub: MutableState<FavoritesSub>,
) : FlowCollector<String?> {
    override suspend fun emit(value: String?) {
        if (value != null && Tab.Favorites in currentTabs.value) {
            stack.value = emptyList()
            tab.value = Tab.Favorites
            favoritesSub.value = FavoritesSub.Followers
        }
    }
}
