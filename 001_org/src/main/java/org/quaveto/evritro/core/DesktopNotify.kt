package org.quaveto.evritro.core

import java.awt.Color
import java.awt.SystemTray
import java.awt.TrayIcon
import java.awt.image.BufferedImage
import java.io.File
import java.util.concurrent.TimeUnit

object DesktopNotify {

    /** Akce vyvolaná při kliknutí na notifikaci nebo na ikonu v tray. */
    @Volatile var lastAction: (() -> Unit)? = null

    /** Ikona v systémové tray (bílý kruh); null, když tray není podporovaná nebo selže. */
    val tray: TrayIcon? by lazy {
        // Any failure while adding to the tray, such as a headless environment, yields null
        // instead of throwing.
        runCatching {
            if (!SystemTray.isSupported()) {
                null
            } else {
                val img = BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB)
                img.createGraphics().apply {
                    color = Color.WHITE
                    fillOval(2, 2, 12, 12)
                    dispose()
                }
                TrayIcon(img, APP_NAME).also {
                    // Reads lastAction at click time, unlike notifySend, which captures it when
                    // the bubble is sent.
                    it.addActionListener { lastAction?.invoke() }
                    SystemTray.getSystemTray().add(it)
                }
            }
        }.getOrNull()
    }

    fun isLinux(): Boolean {
        // A missing os.name property falls back to "", so the result is false.
        val os = System.getProperty("os.name") ?: ""
        return os.lowercase().contains("linux")
    }

    /** Notifikace přes knihovnu kmpnotifier, dohledanou reflexí. Když knihovna
     *  chybí nebo inicializace selže, je null. */
    private val libNotify: ((name: String, text: String) -> Boolean)? by lazy {
        runCatching {
            val cfgCls = Class.forName(
                "com.mmk.kmpnotifier.notification.configuration" +
                        ".NotificationPlatformConfiguration\$Desktop"
            )
            val cfg = cfgCls.getConstructor(Boolean::class.javaPrimitiveType, String::class.java)
                .newInstance(true, libIconPath)
            val factoryCls = Class.forName("com.mmk.kmpnotifier.notification.DesktopNotifierFactory")
            // Reads the static INSTANCE field of a Kotlin object, so get takes null.
            val factory = factoryCls.getField("INSTANCE").get(null)
            val getNotifier = factoryCls.getMethod("getNotifier", cfgCls)
            val notifier = getNotifier.invoke(factory, cfg)
            // first throws when no matching method exists. runCatching turns that into a null
            // libNotify.
            val notifyM = notifier.javaClass.methods.first {
                it.name == "notify" && it.parameterCount == 3 &&
                        it.parameterTypes[0] == String::class.java &&
                        it.parameterTypes[1] == String::class.java
            }
            println("notify: kmpnotifier aktivní (${notifier.javaClass.simpleName})")
            val send: (String, String) -> Boolean = { name: String, text: String ->
                runCatching { notifyM.invoke(notifier, name, text, emptyMap<Any, Any>()) }
                    .onFailure { println("notify: kmpnotifier notify selhal: $it") }
                    .isSuccess
            }
            send
        }.onFailure { println("notify: kmpnotifier init selhal: $it") }.getOrNull()
    }

    /** Jméno appky pro notifikace. */
    const val APP_NAME = "EvriTro"

    /** Cesta k ikoně notifikace pro kmpnotifier: ikona appky zkopírovaná
     *  z resources do cache v appData; při chybě prázdný řetězec. */
    private val libIconPath: String by lazy {
        runCatching {
            val out = File(File(appDataDir(), "cache"), "notif_icon.png")
            // The cached icon is reused across runs and rewritten only when it is missing or
            // empty.
            if (!out.exists() || out.length() == 0L) {
                out.parentFile.mkdirs()
                DesktopNotify::class.java.classLoader
                    ?.getResourceAsStream("composeResources/evritro.shared.generated.resources/drawable/app_icon.png")
                    ?.use { out.writeBytes(it.readBytes()) }
            }
            // If the resource is missing, no file is written and the config gets an empty path.
            if (out.exists() && out.length() > 0L) out.absolutePath else ""
        }.getOrDefault("")
    }

    const val APP_ID = "org.quaveto.evritro" // app_id pro GTK bublinu

    /** Předpona unikátního ID GTK bubliny. */
    private const val GTK_NOTIF_ID_PREFIX = "evritro-"

    /** Notifikace přes kmpnotifier; false, když knihovna není k dispozici nebo selže. */
    fun notifyLib(name: String, text: String): Boolean = libNotify?.invoke(name, text) ?: false

    /** Nativní GTK bublina (org.gtk.Notifications) přes gdbus. Ikona je dočasný
     *  PNG s fotkou, jinak themed ikona appky. Vrací true při nulovém exit kódu. */
    fun notifyGtk(name: String, text: String, photo: ByteArray?, silent: Boolean): Boolean = try {
        // An empty photo array is treated like no photo.
        val linuxIcon = photo?.takeUnless { it.isEmpty() }?.let { iconPathFor(it) }
        // iconPathFor returns APP_NAME on fallback, which is a name, not a file path. In that case
        // the themed icon is used instead of a file icon.
        val gvIcon = if (linuxIcon != null && linuxIcon != APP_NAME)
            "('file', <${gvString(linuxIcon)}>)" else
            "('themed', <[${gvString(APP_NAME)}]>)"
        val safeTitle = name.ifBlank { APP_NAME }
        val payload = "{'title': <${gvString(safeTitle)}>, " +
                "'body': <${gvString(text)}>, " +
                "'priority': <'${if (silent) "low" else "normal"}'>, " +
                "'icon': <$gvIcon>}"
        // The ID is unique per millisecond only. Two calls in the same millisecond get the same
        // ID.
        val cmd = listOf(
            "gdbus", "call", "--session",
            "--dest", "org.gtk.Notifications",
            "--object-path", "/org/gtk/Notifications",
            "--method", "org.gtk.Notifications.AddNotification",
            APP_ID, "$GTK_NOTIF_ID_PREFIX${System.currentTimeMillis()}", payload
        )
        val proc = ProcessBuilder(cmd).redirectErrorStream(true).start()
        val finished = proc.waitFor(3000, TimeUnit.MILLISECONDS)
        // -1 marks a timeout and can never match the success code 0.
        val code = if (finished) proc.exitValue() else -1
        if (code == 0) {
            println("notify: bublina přes org.gtk.Notifications ($safeTitle)")
        } else {
            val err = runCatching {
                proc.inputStream.bufferedReader(Charsets.UTF_8).readText().trim()
            }.getOrDefault("")
            println("notify: org.gtk.Notifications skončil s $code " +
                    (if (err.isBlank()) "" else "($err)") +
                    " — zkusím notify-send")
            // Only a process that is still running after the 3 s wait is killed.
            if (finished.not()) runCatching { proc.destroy() }
        }
        code == 0
    } catch (t: Throwable) {
        println("notify: gdbus se nepodařilo spustit: $t")
        false
    }

    /** Řetězec jako GVariant literál (escapované uvozovky, zpětná lomítka a nové řádky). */
    private fun gvString(s: String): String =
        "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"")
            .replace("\n", "\\n").replace("\r", "") + "\""

    /** Nativní bublina přes notify-send s akcí [NOTIFY_ACTION_ID]. Když proces
     *  do [NOTIFY_START_GRACE_MS] skončí s chybou, vrací false. Jinak se jeho
     *  výstup čte na pozadí a klik na bublinu obnoví okno a vyvolá [lastAction].
     *  Titulek jde až za "--", aby ho parser nebral jako volbu. */
    fun notifySend(name: String, text: String, photo: ByteArray?, silent: Boolean): Boolean = try {
        // Without a photo, -i gets APP_NAME as a themed icon name.
        val args = mutableListOf("notify-send", "--app-name=$APP_NAME", "-i", iconPathFor(photo))
        if (silent) args += "--urgency=low"
        // Při kliknutí vypíše notify-send na stdout id akce.
        args += "-A"
        args += "$NOTIFY_ACTION_ID=$NOTIFY_ACTION_LABEL"
        args += "--"
        val safeTitle = name.ifBlank { APP_NAME }
        args += safeTitle
        args += text
        val proc = ProcessBuilder(args).redirectErrorStream(true).start()
        // True only if notify-send exited within the grace period. A process still running is
        // waiting for a click and counts as sent. An early exit with code 0 also counts as sent.
        val exitedEarly = proc.waitFor(NOTIFY_START_GRACE_MS, TimeUnit.MILLISECONDS)
        if (exitedEarly && proc.exitValue() != 0) {
            val err = runCatching {
                proc.inputStream.bufferedReader(Charsets.UTF_8).readText().trim()
            }.getOrDefault("")
            println("notify: notify-send skoncil s ${proc.exitValue()} " +
                    (if (err.isBlank()) "" else "($err)") + " — zkusim gtk/tray")
            return false
        }
        println("notify: bublina přes notify-send ($safeTitle)")
        // Captured at send time, so a later change to lastAction does not alter what a click on
        // this bubble runs.
        val onClick = lastAction
        // Na klik se čeká v samostatném daemon vlákně, aby volající nebyl blokován.
        Thread {
            runCatching {
                val out = proc.inputStream.bufferedReader(Charsets.UTF_8).readText().trim()
                // The output stream ends only when notify-send exits. A dismissed bubble prints no
                // action id, so nothing runs.
                if (out.lines().any { it.trim() == NOTIFY_ACTION_ID }) {
                    println("notify: klik na bublinu ($safeTitle)")
                    // The window is restored before the click action runs.
                    AppExitHost.restoreWindow?.invoke()
                    onClick?.invoke()
                }
            }
        }.apply {
            // Daemon, so threads waiting for a click never keep the JVM alive.
            isDaemon = true
            this.name = "evritro-notify-click"
        }.start()
        true
    } catch (t: Throwable) {
        println("notify: notify-send se nepodarilo spustit: $t")
        false
    }

    /** Cesta k ikoně bubliny: s fotkou dočasný PNG (čtverec [NOTIF_ICON_PX],
     *  při selhání převodu původní bajty), bez fotky nebo při chybě [APP_NAME]. */
    private fun iconPathFor(photo: ByteArray?): String {
        if (photo == null || photo.isEmpty()) return APP_NAME
        return try {
            val out = File.createTempFile("evritro-notif", ".png")
            // Temp icons are removed only at JVM exit, so one file builds up per notification
            // until then.
            out.deleteOnExit()
            // If the photo cannot be decoded, the original bytes are written unchanged under the
            // .png name.
            out.writeBytes(squareIconPng(photo) ?: photo)
            out.absolutePath
        } catch (_: Throwable) {
            APP_NAME
        }
    }

    /** Id akce bubliny, které notify-send vypíše při kliknutí. */
    private const val NOTIFY_ACTION_ID = "default"

    /** Cílový rozměr ikony bubliny v pixelech. */
    private const val NOTIF_ICON_PX = 256

    /** Popisek akce bubliny. */
    private const val NOTIFY_ACTION_LABEL = "Otevřít"

    /** Ořízne fotku na centrovaný čtverec a přeškáluje na [NOTIF_ICON_PX].
     *  Výsledek je PNG; při chybě nebo nečitelném obrázku null. */
    private fun squareIconPng(photo: ByteArray): ByteArray? = try {
        val src = javax.imageio.ImageIO.read(java.io.ByteArrayInputStream(photo)) ?: return null
        val side = minOf(src.width, src.height)
        if (side <= 0) return null
        // For example, a 400×300 photo gives side 300, cropX 50 and cropY 0, which keeps the
        // middle 300×300.
        val cropX = (src.width - side) / 2
        val cropY = (src.height - side) / 2
        val square = src.getSubimage(cropX, cropY, side, side)
        val size = NOTIF_ICON_PX
        val out = java.awt.image.BufferedImage(
            size,
            size,
            java.awt.image.BufferedImage.TYPE_INT_ARGB
        )
        val g = out.createGraphics()
        g.setRenderingHint(
            java.awt.RenderingHints.KEY_INTERPOLATION,
            java.awt.RenderingHints.VALUE_INTERPOLATION_BILINEAR
        )
        g.drawImage(square, 0, 0, size, size, null)
        g.dispose()
        val bos = java.io.ByteArrayOutputStream()
        javax.imageio.ImageIO.write(out, "png", bos)
        bos.toByteArray()
    } catch (_: Throwable) {
        null
    }

    /** Zvuk příchozí zprávy (freedesktop message-new-instant) na pozadí:
     *  zkusí canberra-gtk-play, jinak paplay; když nic neuspěje, mlčí. */
    fun playSound() {
        Thread {
            val cmds = listOf(
                listOf("canberra-gtk-play", "-i", "message-new-instant"),
                listOf("paplay", "/usr/share/sounds/freedesktop/stereo/message-new-instant.oga")
            )
            // Tried in order. The first command that exits with 0 stops the loop. A command that
            // cannot start counts as a failure and falls through to the next.
            for (cmd in cmds) {
                val ok = runCatching {
                    val p = ProcessBuilder(cmd).start()
                    // There is no timeout, so a hung player blocks only this daemon thread.
                    p.waitFor() == 0
                }.getOrDefault(false)
                if (ok) return@Thread
            }
        }.apply { isDaemon = true }.start()
    }

    /** Doba, po kterou se čeká na okamžité selhání notify-send, než se
     *  notifikace bere za odeslanou. */
    private const val NOTIFY_START_GRACE_MS = 400L

}
