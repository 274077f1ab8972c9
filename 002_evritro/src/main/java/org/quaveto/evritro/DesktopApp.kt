/*
 * Builds the desktop window with its own drawn title bar, restores and saves the window's
 * geometry, and hides the window into the system tray instead of closing it. A single `inTray`
 * state drives the window's visibility, the tray icon and the flags in AppForeground. Callbacks
 * stored in AppExitHost let other code send the window to the tray, restore it or exit. They are
 * set in DisposableEffects and reset to null on dispose. Exiting through exitWithBye first runs
 * the AppShutdown offline announcement and only then calls exitApplication.
 */
package org.quaveto.evritro

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.window.WindowDraggableArea
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.ApplicationScope
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.WindowPlacement
import androidx.compose.ui.window.WindowPosition
import androidx.compose.ui.window.rememberWindowState
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.runBlocking
import javax.swing.SwingUtilities
import org.quaveto.evritro.core.AppChrome
import org.quaveto.evritro.core.AppExitHost
import org.quaveto.evritro.core.AppForeground
import org.quaveto.evritro.core.AppShutdown
import org.quaveto.evritro.disco.GossipBackedDiscovery
import org.quaveto.evritro.ui.theme.PsColors

/**
 * Desktop obrazovka: okno bez nativního rámu s vlastním záhlavím (tažení přes
 * `WindowDraggableArea`, tlačítka pro tray / maximalizaci / zavření) a [App] v těle.
 */
@Composable
fun ApplicationScope.DesktopApp() {
    // The geometry is loaded once, because remember keeps the result across recompositions. If
    // nothing is saved, both the position and the size fall back to their defaults.
    val saved = remember { loadWindowGeometry() }
    val windowState = rememberWindowState(
        position = saved?.first ?: defaultWindowPosition(),
        size = saved?.second ?: defaultWindowSize(),
    )

    // Uložení geometrie okna: jen absolutní pozice, až po 500 ms ticha.
    LaunchedEffect(windowState) {
        // Reading both fields inside snapshotFlow means a resize or a move emits a new pair.
        // During a continuous drag, each new pair restarts the debounce timer, so only the final
        // geometry is written. The collector restarts only if the windowState object itself
        // changes.
        snapshotFlow { windowState.size to windowState.position }
            .filter { (_, position) -> position is WindowPosition.Absolute }
            .debounce(500L)
            .collect { (size, position) -> saveWindowGeometry(position, size) }
    }

    // Okno schované do systémového zásobníku (aplikace běží dál přes tray ikonu).
    var inTray by remember { mutableStateOf(false) }

    // Schování do tray = aplikace není interaktivní a je explicitně v pozadí.
    LaunchedEffect(inTray) {
        println("tray-diag: LaunchedEffect inTray=$inTray")
        // While in the tray, interactive is false and backgroundedExplicit is true. The two flags
        // are always set as opposites here, and this also runs on first composition with inTray
        // false.
        AppForeground.interactive.value = !inTray
        AppForeground.backgroundedExplicit.value = inTray
        // This is called after both flags are updated, so whatever it republishes sees the new
        // values. It does nothing when no callback is registered.
        AppExitHost.republishNow?.invoke()
    }

    // Keyed on Unit, so the callbacks are set once. onDispose clears them, so lambdas that capture
    // this composition's state cannot be called after it is gone.
    DisposableEffect(Unit) {
        AppExitHost.toBackground = { inTray = true }
        AppExitHost.exit = { exitWithBye(this@DesktopApp) }
        onDispose {
            AppExitHost.toBackground = null
            AppExitHost.exit = null
        }
    }

    // The tray icon exists only while the window is hidden. onRestore flips inTray, which removes
    // the icon and makes the window visible again through visible = !inTray.
    if (inTray) {
        SystemTrayIcon(onRestore = { inTray = false }, onExit = { exitWithBye(this@DesktopApp) })
    }

    // undecorated and transparent leave all framing to the clipped, bordered Column below. Closing
    // follows the same requestPrompt rule as the ✕ button.
    Window(
        onCloseRequest = {
            // Je-li registrovaný dotaz před ukončením, přednost má on; jinak rovnou konec.
            val request = AppExitHost.requestPrompt
            if (request != null) request() else exitApplication()
        },
        state = windowState,
        visible = !inTray,
        title = "EvriTro",
        icon = painterResource("icon.png"),
        undecorated = true,
        transparent = true,
    ) {
        // Obnovení okna z tray: zviditelnit, odminimalizovat a přenést do popředí.
        DisposableEffect(Unit) {
            // invokeLater puts the state change and the AWT calls on the Swing event thread,
            // whichever thread calls restoreWindow. runCatching stops a failing AWT call from
            // throwing out of that task.
            AppExitHost.restoreWindow = {
                SwingUtilities.invokeLater {
                    inTray = false
                    runCatching {
                        window.isMinimized = false
                        window.toFront()
                        window.requestFocus()
                    }
                }
            }
            onDispose {
                AppExitHost.restoreWindow = null
            }
        }
        // remember inside the window content keeps one discovery instance. The factory handed to
        // App returns that same instance on every call.
        val discovery = remember { GossipBackedDiscovery() }
        Column(
            modifier = Modifier
                .fillMaxSize()
                .clip(WINDOW_SHAPE)
                .background(PsColors.frame)
                .border(2.dp, PsColors.online, WINDOW_SHAPE)
                .padding(4.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // The title bar is black while blackTop is true and uses the frame colour otherwise,
            // recomposing when the flow changes.
            val blackTop by AppChrome.blackTop.collectAsState()
            WindowDraggableArea {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(36.dp)
                        .background(
                            if (blackTop) Color.Black else PsColors.frame
                        )
                        .padding(horizontal = 12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    BasicText(
                        text = "EvriTro",
                        style = TextStyle(
                            color = PsColors.online,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Bold
                        )
                    )
                    // The weighted spacer pushes the three buttons to the right edge.
                    Spacer(Modifier.weight(1f))
                    // This button hides the window into the tray; it does not minimize it.
                    TitleButton("—") { inTray = true }
                    TitleButton("□") {
                        // Maximized switches to Floating; any other placement, including
                        // Fullscreen, switches to Maximized.
                        windowState.placement = if (windowState.placement == WindowPlacement.Maximized)
                            WindowPlacement.Floating else WindowPlacement.Maximized
                    }
                    TitleButton("✕") {
                        val request = AppExitHost.requestPrompt
                        if (request != null) request() else exitApplication()
                    }
                }
            }
            // weight(1f) gives App all the height left under the 36 dp title bar.
            Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                App(discoveryFactory = { discovery })
            }
        }
    }
}

/**
 * Nejdřív synchronně oznámí odchod ze sítě (je-li registrováno), chybu jen vypíše,
 * a potom ukončí aplikaci.
 */
private fun exitWithBye(app: ApplicationScope) {
    println("tray-diag: exitWithBye volano, announceOffline registrovano=${AppShutdown.announceOffline != null}")
    runCatching {
        // runBlocking holds the calling thread until the announcement finishes, so the application
        // is not torn down before it is sent.
        runBlocking {
            AppShutdown.announceOffline?.invoke()
        }
    }.onFailure { println("tray-diag: exitWithBye announceOffline vyhodilo: $it") }
    println("tray-diag: exitWithBye -> exitApplication()")
    // Reached in every case: whether the announcement is absent, succeeds or throws.
    app.exitApplication()
}
