package org.quaveto.evritro

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.WindowPosition
import androidx.compose.ui.window.application
import androidx.compose.ui.window.rememberWindowState

import java.awt.Color
import java.awt.GraphicsEnvironment
import java.awt.Rectangle
import java.awt.SystemTray
import java.awt.TrayIcon
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.RandomAccessFile
import java.util.Properties

import javax.swing.BorderFactory
import javax.swing.JMenuItem
import javax.swing.JPopupMenu
import javax.swing.JWindow
import javax.swing.SwingUtilities

import kotlin.system.exitProcess

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.withContext

import org.quaveto.evritro.core.EmbeddedConfig
import org.quaveto.evritro.core.GoogleSignInConfig
import org.quaveto.evritro.core.UpdateGate
import org.quaveto.evritro.core.appDataDir
import org.quaveto.evritro.core.openAppLink

private var instanceLock: java.nio.channels.FileLock? = null

internal val WINDOW_SHAPE = RoundedCornerShape(12.dp)

private fun loadGoogleWebClientId(): String? = runCatching {
    val f = File(appDataDir(), "google.props")
    if (f.exists()) {
        val p = Properties().apply { FileInputStream(f).use { load(it) } }
        p.getProperty("google.web_client_id")?.takeIf { it.isNotBlank() }
    } else {
        EmbeddedConfig.GOOGLE_WEB_CLIENT_ID.takeIf { it.isNotBlank() }
    }
}.getOrNull()

private fun setupAutoUpdate() {
    val os = System.getProperty("os.name").lowercase()
    val appImage = System.getenv("APPIMAGE")?.let { File(it) }?.takeIf { it.exists() }
    // Preferred package by OS; for Linux prefer the installed package type.
    val exts = when {
        os.contains("win") -> listOf(".exe")
        os.contains("mac") -> listOf(".pkg", ".dmg")
        appImage != null -> listOf(".AppImage")
        else -> listOf(".deb", ".AppImage")
    }
    // The update source and token are hidden values (EmbeddedConfig); with none, no check runs.
    val updater = EmbeddedConfig.UPDATE_REPO.takeIf { it.isNotBlank() }
        ?.let { org.quaveto.evritro.update.GitHubUpdater(it, EmbeddedConfig.UPDATE_TOKEN) } ?: return
    UpdateGate.fetchLatest = {
        withContext(Dispatchers.IO) { updater.latest { n -> exts.any { ext -> n.endsWith(ext) } } }
    }
    UpdateGate.fetchNotes = { v -> withContext(Dispatchers.IO) { updater.notes(v) } }
    UpdateGate.install = { info, onProgress ->
        if (appImage != null && info.fileName.endsWith(".AppImage")) {
            // AppImage self-update: download next to the current image, make it
            // executable, swap it in place, then relaunch the new build.
            val tmp = File(appImage.parentFile, appImage.name + ".update")
            val ok = withContext(Dispatchers.IO) { updater.download(info.downloadUrl, tmp, onProgress) }
            if (!ok) {
                runCatching { tmp.delete() }
                error("download failed: ${info.downloadUrl}")
            }
            withContext(Dispatchers.IO) {
                tmp.setExecutable(true)
                java.nio.file.Files.move(
                    tmp.toPath(),
                    appImage.toPath(),
                    java.nio.file.StandardCopyOption.REPLACE_EXISTING
                )
            }
            runCatching { ProcessBuilder(appImage.absolutePath).start() }
            exitProcess(0)
        } else {
            // Other packages: download into our folder, reusing a complete cached copy.
            val dest = File(appDataDir(), File(info.fileName).name.ifBlank { "evritro-update${exts.first()}" })
            if (dest.canonicalFile.parentFile != dest.parentFile?.canonicalFile) {
                error("invalid update file name: ${info.fileName}")
            }
            val cached = dest.exists() && info.sizeBytes > 0 && dest.length() == info.sizeBytes
            if (cached) onProgress(1f)
            val ok = cached || withContext(Dispatchers.IO) { updater.download(info.downloadUrl, dest, onProgress) }
            if (!ok) error("download failed: ${info.downloadUrl}")
            if (os.contains("win")) {
                // Hand off to a small background script that runs the installer,
                // relaunches the app and deletes itself; the app exits right away.
                val self = java.lang.ProcessHandle.current().info().command().orElse(null)
                val script = File(appDataDir(), "apply-update.cmd")
                script.writeText(buildString {
                    appendLine("@echo off")
                    // /wait blocks until the installer finishes.
                    appendLine("start \"\" /wait \"${dest.absolutePath}\"")
                    // Relaunch the current executable, if known.
                    self?.let { appendLine("start \"\" \"$it\"") }
                    appendLine("del \"%~f0\"")
                })
                runCatching {
                    ProcessBuilder("cmd", "/c", "start", "/min", "", script.absolutePath).start()
                }
                exitProcess(0)
            }
            // Other platforms: open the package with the system handler.
            if (java.awt.Desktop.isDesktopSupported()) {
                runCatching { java.awt.Desktop.getDesktop().open(dest) }
            }
        }
    }
}

/**
 * Single-instance lock, held for the process lifetime. Retries 20 times,
 * half a second apart, before giving up and exiting.
 */
private fun ensureSingleInstance() {
    val lock = File(appDataDir(), "instance.lock")
    lock.parentFile?.mkdirs()
    val f = RandomAccessFile(lock, "rw")
    repeat(20) {
        instanceLock = runCatching { f.channel.tryLock() }.getOrNull()
        if (instanceLock != null) return
        Thread.sleep(500)
    }
    println("EvriTro: už běží jiná instance — končím")
    exitProcess(0)
}

fun main(args: Array<String>) {
    ensureSingleInstance()
    // A link the app was started with (a payment's return, a ?ref= link) goes to the app.
    args.forEach(::openAppLink)
    GoogleSignInConfig.webClientId = loadGoogleWebClientId()
    setupAutoUpdate()
    application { DesktopApp() }
}

private val windowPropsFile: File = File(System.getProperty("user.home"), ".psipr/window.props")

internal fun loadWindowGeometry(): Pair<WindowPosition, DpSize>? = runCatching {
    val p = Properties().apply { FileInputStream(windowPropsFile).use { load(it) } }
    val x = p.getProperty("x")?.toFloat() ?: return null
    val y = p.getProperty("y")?.toFloat() ?: return null
    val w = p.getProperty("w")?.toFloat()?.takeIf { it > 100f } ?: return null
    val h = p.getProperty("h")?.toFloat()?.takeIf { it > 100f } ?: return null
    WindowPosition.Absolute(x.dp, y.dp) to DpSize(w.dp, h.dp)
}.getOrNull()

internal fun saveWindowGeometry(position: WindowPosition, size: DpSize) {
    runCatching {
        Properties().apply {
            setProperty("x", position.x.value.toString())
            setProperty("y", position.y.value.toString())
            setProperty("w", size.width.value.toString())
            setProperty("h", size.height.value.toString())
        }.also { p ->
            windowPropsFile.parentFile?.mkdirs()
            FileOutputStream(windowPropsFile).use { p.store(it, "evritro window geometry") }
        }
    }
}

private const val SCREEN_MARGIN = 0.08f
private const val WINDOW_ASPECT = 0.75f // width / height, portrait

private fun screenBounds(): java.awt.Rectangle =
    runCatching {
        GraphicsEnvironment.getLocalGraphicsEnvironment().defaultScreenDevice
            .defaultConfiguration.bounds
    }.getOrDefault(Rectangle(0, 0, 1280, 800))

internal fun defaultWindowSize(): DpSize {
    val b = screenBounds()
    val h = (b.height * (1 - 2 * SCREEN_MARGIN))
    val w = (h * WINDOW_ASPECT).coerceAtMost(b.width * (1 - 2 * SCREEN_MARGIN))
    return DpSize(w.dp, h.dp)
}

internal fun defaultWindowPosition(): WindowPosition {
    val b = screenBounds()
    return WindowPosition.Absolute(
        (b.x + b.width * SCREEN_MARGIN).dp,
        (b.y + b.height * SCREEN_MARGIN).dp,
    )
}

@Composable
internal fun SystemTrayIcon(onRestore: () -> Unit, onExit: () -> Unit) {
    val restore = rememberUpdatedState(onRestore)
    val exit = rememberUpdatedState(onExit)
    DisposableEffect(Unit) {
        val tray = runCatching { SystemTray.getSystemTray() }.getOrNull()
        val image = runCatching {
            javax.imageio.ImageIO.read(Thread.currentThread().contextClassLoader.getResource("icon.png"))
        }.getOrNull()
        if (tray == null || image == null) {
            restore.value() // no tray available — just showing the window is fine
            onDispose { }
        } else {
            // Always-on-top anchor window the right-click popup is shown from.
            val anchor = JWindow().apply { isAlwaysOnTop = true }
            val menu = JPopupMenu().apply {
                background = Color.BLACK
                border = BorderFactory.createLineBorder(Color(245, 197, 24), 1)
                add(trayItem("EvriTro") { restore.value() })
                add(trayItem("Ukončit") { exit.value() })
            }
            val tray_icon = TrayIcon(image, "EvriTro").apply {
                isImageAutoSize = true
                addActionListener { SwingUtilities.invokeLater { restore.value() } }
                addMouseListener(object : MouseAdapter() {
                    override fun mousePressed(e: MouseEvent) = handle(e)
                    override fun mouseReleased(e: MouseEvent) = handle(e)
                    private fun handle(e: MouseEvent) {
                        if (e.isPopupTrigger) {
                            anchor.setLocation(e.x, e.y)
                            anchor.isVisible = true
                            menu.show(anchor.contentPane, 0, 0)
                        } else if (e.button == MouseEvent.BUTTON1) {
                            SwingUtilities.invokeLater { restore.value() }
                        }
                    }
                })
            }
            runCatching { tray.add(tray_icon) }
            onDispose {
                runCatching { tray.remove(tray_icon) }
                anchor.dispose()
            }
        }
    }
}

private fun trayItem(label: String, onClick: () -> Unit): JMenuItem =
    JMenuItem(label).apply {
        isOpaque = true
        background = Color.BLACK
        foreground = Color.WHITE
        font = font.deriveFont(java.awt.Font.BOLD, 16f)
        border = BorderFactory.createEmptyBorder(8, 14, 8, 14)
        addActionListener { onClick() }
    }

/** Small flat glyph button for the custom title bar. */
@Composable
internal fun TitleButton(glyph: String, onClick: () -> Unit) {
    Box(
        modifier = Modifier
            .padding(start = 8.dp)
            .size(28.dp)
            .clip(RoundedCornerShape(6.dp))
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        BasicText(
            glyph,
            style = TextStyle(
                color = androidx.compose.ui.graphics.Color.White,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
            ),
        )
    }
}
