/*
 * Builds the lazy-list item at a given index from a list of received albums. It casts the item at
 * that index, then draws a row for it and a divider below the row. The row gets three callbacks:
 * open a profile, view the album, and open its menu. The view and menu callbacks hold the shared
 * view and menu state holders, so actions on any row write into the same state.
 */
package org.quaveto.evritro.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import kotlinx.coroutines.CoroutineScope

import org.quaveto.evritro.ui.components.ReceivedAlbumRow
import org.quaveto.evritro.ui.theme.PsColors
import org.quaveto.evritro.vm.AppState

/** Lazy list item showing one received album row followed by an inset divider. */
class ReceivedAlbumItem(
    private val items: List<Any?>,
    private val state: AppState,
    private val onOpenProfile: (AppState.ReceivedAlbum) -> Unit,
    private val scope: CoroutineScope,
    private val viewReceived: MutableState<List<AppState.ReceivedAlbum>>,
    private val menuReceived: MutableState<AppState.ReceivedAlbum?>,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope, index: Int) {
        // The cast throws if the item at this index is not a ReceivedAlbum, so only such items may
        // be sent to this renderer.
        val rec = items[index] as AppState.ReceivedAlbum
        Column(
            Modifier,
            Arrangement.Top,
            Alignment.Start,
        ) {
            // Each callback is remembered, so recompositions reuse one instance until one of its
            // listed keys changes.
            ReceivedAlbumRow(
                state,
                rec,
                remember(onOpenProfile, rec) { OpenProfileAction(onOpenProfile, rec) },
                remember(scope, rec, state) { ReceivedAlbumViewAction(scope, rec, state, viewReceived) },
                remember(rec) { ReceivedAlbumMenuAction(rec, menuReceived) },
            )
            // The divider is inset 82 dp from the start edge and does not span the full width.
            HorizontalDivider(
                Modifier.padding(start = 82.dp),
                color = PsColors.SurfaceDark,
            )
        }
    }
}
