package org.quaveto.evritro.core

import org.quaveto.evritro.ui.AppToast
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.copied_toast

fun currentlyPlaying(): NowPlayingInfo? = null
fun musicSharingSupported() = false
fun callsSupported() = false  // звонки на десктопе не поддерживаются
fun musicAccessGranted() = false
fun requestMusicAccess() {}

// Revolut на десктопе нет.
fun revolutInstalled() = false

fun sharePdfSupported() = false
fun sharePdf(pdf: ByteArray, fileName: String) {}

// Шаринг картинки на десктопе: кладём её в буфер обмена и показываем «Скопировано».
fun shareImageSupported() = true
fun shareImage(png: ByteArray, text: String) {
    // The toast appears only when the copy returns true.
    if (copyImageToClipboard(png)) AppToast.show(Res.string.copied_toast)
}

// Шаринга видео на десктопе нет.
fun shareVideoSupported() = false
fun shareVideo(bytes: ByteArray, mime: String, text: String) {}

// Десктоп: кладём картинку в буфер обмена (ImageTransferable).
fun copyImageSupported() = true
fun copyImageToClipboard(png: ByteArray): Boolean = try {
    // ImageIO.read returns null for bytes it cannot decode, which reports false instead of
    // throwing.
    val img = javax.imageio.ImageIO.read(java.io.ByteArrayInputStream(png)) ?: return false
    java.awt.Toolkit.getDefaultToolkit().systemClipboard
        .setContents(ImageTransferable(img), null as java.awt.datatransfer.ClipboardOwner?)
    true
} catch (_: Throwable) { false }

fun openPlatformUrl(url: String) {
    try { java.awt.Desktop.getDesktop().browse(java.net.URI(url)) } catch (_: Throwable) {}
}

fun shareTextSupported() = true   // «Поделиться» = копия в буфер
fun shareText(text: String) {
    try {
        java.awt.Toolkit.getDefaultToolkit().systemClipboard
            .setContents(java.awt.datatransfer.StringSelection(text), null)
        // The toast is shown only after the clipboard write succeeded.
        AppToast.show(Res.string.copied_toast)
    } catch (_: Throwable) {}
}

fun phoneActionsSupported() = false
fun dialPhone(number: String) {}
fun saveContact(card: ContactCard) {}

fun shareAppSupported() = false
fun shareApp() {}

// Веб3: открываем в браузере.
fun openWeb3Buy(url: String) = org.quaveto.evritro.core.openUrl(url)

fun openLocationSettings() {}

suspend fun pickVideo(): VideoClip? = null  // десктоп: видео не выбираем
/**
 * Because pickVideo always returns null, this is always an empty list.
 */
suspend fun pickVideos(): List<VideoClip> = listOfNotNull(pickVideo())

// Системное уведомление на десктопе через [DesktopNotify]; при неудаче — balloon в трее.
fun notifyMessage(
    name: String, text: String, unread: Int,
    photo: ByteArray?, chatPeer: String?, notifKind: NotifKind, silent: Boolean,
    groupMsg: String?, followReq: String?, profilePrivate: String?
) {
    try {
        // Действие по клику на уведомление: открыть нужный экран.
        DesktopNotify.lastAction = when {
            // First non-null match wins: follow request, private profile, group, chat, then
            // notification kind. An else of null clears any action left from an earlier
            // notification.
            followReq != null -> { { DeepLinks.openFollowReq.value = followReq; Unit } }
            profilePrivate != null -> { { DeepLinks.openProfilePrivate.value = profilePrivate; Unit } }
            groupMsg != null -> { { DeepLinks.openGroupMsg.value = groupMsg; Unit } }
            chatPeer != null -> { { DeepLinks.openChat.value = chatPeer; Unit } }
            notifKind == NotifKind.INTERESTS -> { { DeepLinks.openInterests.value = true; Unit } }
            notifKind == NotifKind.LIKES -> { { DeepLinks.openLikes.value = true; Unit } }
            notifKind == NotifKind.VISITS -> { { DeepLinks.openVisitors.value = true; Unit } }
            else -> null
        }
        val linux = DesktopNotify.isLinux()
        // Порядок попыток: на Linux notify-send, затем GTK; далее библиотека (не для silent).
        val viaNotifySend = linux && DesktopNotify.notifySend(name, text, photo, silent)
        // GTK is tried only on Linux and only after notify-send failed. Each later channel runs
        // only if every earlier one returned false.
        val viaGtk = linux && !viaNotifySend && DesktopNotify.notifyGtk(name, text, photo, silent)
        // Silent notifications never reach the library or the tray balloon, so off Linux they show
        // nothing.
        val viaLib = !viaGtk && !viaNotifySend && !silent && DesktopNotify.notifyLib(name, text)
        // крайний фоллбек — только когда ничего не сработало: tray-balloon.
        if (!viaGtk && !viaLib && !viaNotifySend && !silent) {
            // A null tray skips the balloon, and a blank name falls back to the app title.
            DesktopNotify.tray?.displayMessage(
                name.ifBlank { "EvriTro" }, text, java.awt.TrayIcon.MessageType.NONE
            )
        }
        // звук играем сами, только если уведомление показано и оно не silent.
        if ((viaGtk || viaLib || viaNotifySend) && !silent) DesktopNotify.playSound()
    } catch (_: Throwable) {  // уведомление = best-effort, ни один сбой не должен всплыть
    }
}

fun updateAppBadge(count: Int) {}

fun startIncomingCallAlert(name: String, photo: ByteArray?) {}
fun stopIncomingCallAlert() {}

// Галереи на десктопе нет.
suspend fun saveToGallery(bytes: ByteArray, mime: String, subfolder: String?): Boolean = false

fun openApproxMap(lat: Double, lng: Double, zoom: Int) = openUrl(osmDirectionsUrl(lat, lng))

fun openAddressMap(address: String) = openUrl(mapsDirectionsUrl(address))

fun openBolt(fromLat: Double, fromLng: Double, toLat: Double, toLng: Double) =
    openUrl(boltWebUrl(fromLat, fromLng, toLat, toLng))

fun openBoltRide(lat: Double?, lng: Double?) =
    openUrl(boltRideWebUrl(lat, lng))

// Переводчик на десктопе: браузерный Google Translate с исходным текстом (sl=auto).
// Язык цели — заданный, иначе системный, иначе «en».
fun translateSupported() = true

fun translateText(text: String, target: String? = null) {
    // Text is trimmed and cut to 4,000 characters before encoding, and blank text opens nothing. A
    // blank target falls back to the system language, then to "en".
    val t = text.trim().take(4_000)
    val tl = target?.takeIf { it.isNotBlank() } ?: systemLanguage().ifBlank { "en" }
    if (t.isNotBlank()) {
        openUrl("https://translate.google.com/?sl=auto&tl=$tl&text=${urlEncode(t)}")
    }
}

// Галереи на десктопе нет.
suspend fun galleryFolderIds(): Map<String, String> = emptyMap()
suspend fun saveGalleryMarker(subfolder: String, name: String, content: String): Boolean = false

// PNG кадра для репорта → файл в ~/Pictures/EvriTro/reports; путь к файлу или null при ошибке.
suspend fun saveReportShot(pngBytes: ByteArray): String? = try {
    // The mkdirs result is ignored, and a missing directory shows up as a write failure that
    // returns null.
    val dir = java.io.File(System.getProperty("user.home"), "Pictures/EvriTro/reports").apply { mkdirs() }
    // The name is the size, then the content hash, both in hex, so 4096 bytes give "1000-…".
    // toUInt keeps a negative hash unsigned, so -1 becomes "ffffffff". Identical bytes overwrite
    // the same file.
    val stamp = pngBytes.size.toString(16) + "-" + pngBytes.contentHashCode().toUInt().toString(16)
    val f = java.io.File(dir, "evritro_report_$stamp.png")
    f.writeBytes(pngBytes)
    f.absolutePath
} catch (_: Throwable) { null }

fun hasAllFilesAccess() = false
fun requestAllFilesAccess() {}
suspend fun backfillGalleryMarkers() = 0  // галереи нет

// Маршрут к координатам через сайт Google Maps.
fun openNavigation(lat: Double, lng: Double) {
    openUrl("https://www.google.com/maps/dir/?api=1&destination=$lat,$lng&travelmode=driving")
}
