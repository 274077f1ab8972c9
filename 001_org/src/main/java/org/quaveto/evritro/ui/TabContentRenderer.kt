/*
 * Renders one tab's page as a composable taking an AnimatedContentScope and a Tab. Each call wraps
 * TabPageContent in a scroll scope named after the tab. It passes on the navigation stack, the
 * grow-transition state, the boot flag and every per-tab sub-tab holder from its constructor.
 */
package org.quaveto.evritro.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.geometry.Rect
import org.quaveto.evritro.vm.AppState

/**
 * It keeps references to the MutableState holders, so a write made by a tab page lands in the
 * state shared with whoever built this renderer.
 */
internal class TabContentRenderer(
    private val state: AppState,
    private val windowBorder: Boolean,
    private val stack: MutableState<List<Nav>>,
    private val growBack: MutableState<Boolean>,
    private val growTile: MutableState<Rect?>,
    private val growBlur: MutableState<Boolean>,
    private val growPhoto: MutableState<ByteArray?>,
    private val bootReady: State<Boolean>,
    private val favoritesSub: MutableState<FavoritesSub>,
    private val incomingSub: MutableState<IncomingSub>,
    private val publicSub: MutableState<Int>,
    private val publicChatSub: MutableState<Int>,
    private val publicChatSubCount: MutableState<Int>,
    private val poisSub: MutableState<Int>,
    private val guidesSub: MutableState<Int>,
    private val ordersSub: MutableState<Int>,
    private val taxiSub: MutableState<Int>,
    private val workSub: MutableState<Int>,
    private val videoChatsSub: MutableState<Int>,
    private val videoChatsSubCount: MutableState<Int>,
) : @Composable (AnimatedContentScope, Tab) -> Unit {

    // Each tab's page gets its own scroll scope, keyed by the tab name.
    @Composable
    override fun invoke(scope: AnimatedContentScope, t: Tab) {
        // The AnimatedContentScope argument is not forwarded; only the tab and the stored state
        // reach the page.
        CompositionLocalProvider(LocalScrollScope provides t.name) {
            // Arguments are positional and many share the type MutableState<Int>, so reordering
            // them would still compile but would mix up sub-tabs.
            TabPageContent(
                t, state, windowBorder, stack, growBack, growTile, growBlur, growPhoto, bootReady,
                favoritesSub, incomingSub,
                publicSub, publicChatSub, publicChatSubCount,
                poisSub, guidesSub, ordersSub, taxiSub, workSub,
                videoChatsSub, videoChatsSubCount,
            )
        }
    }
}
