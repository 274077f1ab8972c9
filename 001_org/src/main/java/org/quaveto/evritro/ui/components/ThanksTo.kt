/*
 * Renders a credits panel that lists a fixed set of open-source projects, one tappable row each,
 * with the author's GitHub avatar beside the name. ThanksToSection walks the constant list in
 * order and hands each entry to ThanksRow. Each row starts from the shared in-memory avatar map,
 * fetches the owner's GitHub avatar in a coroutine only when the map has no entry and the URL is
 * on github.com, decodes it off the main thread, then stores it in the map and in the row's state.
 * Until then, or if the fetch or decode yields null, a plain circle stands in.
 */
package org.quaveto.evritro.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.jetbrains.compose.ui.tooling.preview.Preview
import org.quaveto.evritro.core.httpGetBytes
import org.quaveto.evritro.core.openUrl
import org.quaveto.evritro.ui.decodeImage
import org.quaveto.evritro.ui.preview.PsPreview
import org.quaveto.evritro.ui.theme.PsColors

/*
 * "Thanks to:" credits. Every open-source project with its author(s) and
 * project URL. Each row shows the author's GitHub avatar beside the name,
 * fetched from GitHub's public avatar endpoint
 * (`github.com/<owner>.png`), decoded once and cached in-memory only —
 * a project without a GitHub-hosted avatar (e.g. hosted elsewhere)
 * simply shows a plain placeholder circle instead.
 */

private data class ThanksLib(
    val name: String,
    val author: String,
    val url: String,
) {
    // Owner segment of a github.com project URL; null for projects hosted elsewhere.
    val githubOwner: String?
        get() = url.removePrefix("https://github.com/")
            .takeIf { it != url }
            ?.substringBefore('/')
}

private val THANKS_LIBS = listOf(
    ThanksLib("Kotlin Multiplatform", "JetBrains", "https://github.com/JetBrains/kotlin"),
    ThanksLib("KMPNotifier", "Mirzamehdi Karimov", "https://github.com/mirzemehdi/KMPNotifier"),
    ThanksLib("Compose Multiplatform", "JetBrains", "https://github.com/JetBrains/compose-multiplatform"),
    ThanksLib("AndroidX / Jetpack", "Google", "https://github.com/androidx/androidx"),
    ThanksLib("kotlinx.coroutines", "JetBrains", "https://github.com/Kotlin/kotlinx.coroutines"),
    ThanksLib("kotlinx.serialization", "JetBrains", "https://github.com/Kotlin/kotlinx.serialization"),
    ThanksLib("Ktor", "JetBrains", "https://github.com/ktorio/ktor"),
    ThanksLib("zip4j", "Srikanth Reddy Lingala", "https://github.com/srikanth-lingala/zip4j"),
    ThanksLib("QR Code generator", "Project Nayuki", "https://github.com/nayuki/QR-Code-generator"),
    ThanksLib("iroh", "n0 computer", "https://github.com/n0-computer/iroh"),
    ThanksLib("iroh-gossip", "n0 computer", "https://github.com/n0-computer/iroh-gossip"),
    ThanksLib("iroh-mainline-address-lookup", "n0 computer", "https://github.com/n0-computer/iroh-experiments"),
    ThanksLib("n0-mainline (BitTorrent DHT)", "n0 computer", "https://github.com/n0-computer/mainline"),
    ThanksLib("UniFFI", "Mozilla", "https://github.com/mozilla/uniffi-rs"),
    ThanksLib("webrtc-kmp", "Alex Shepeliev", "https://github.com/shepeliev/webrtc-kmp"),
    ThanksLib("WebRTC", "Google", "https://github.com/webrtc"),
    ThanksLib("SQLDelight", "Cash App", "https://github.com/sqldelight/sqldelight"),
    ThanksLib("Coil", "coil-kt", "https://github.com/coil-kt/coil"),
    ThanksLib("Media3 ExoPlayer", "Google", "https://github.com/androidx/media"),
    ThanksLib("Compose Media Player", "kdroidFilter", "https://github.com/kdroidFilter/Compose-Media-Player"),
    ThanksLib("ONNX Runtime", "Microsoft", "https://github.com/microsoft/onnxruntime"),
    ThanksLib("vit-base-nsfw-detector", "AdamCodd", "https://huggingface.co/AdamCodd/vit-base-nsfw-detector"),
    ThanksLib("JNA", "Java Native Access", "https://github.com/java-native-access/jna"),
    ThanksLib("OkHttp", "Square", "https://github.com/square/okhttp"),
    ThanksLib("Bouncy Castle", "Legion of the Bouncy Castle", "https://github.com/bcgit/bc-java"),
    ThanksLib("Conscrypt", "Google", "https://github.com/google/conscrypt"),
    ThanksLib("Accompanist", "Google", "https://github.com/google/accompanist"),
    ThanksLib("KMPAuth", "mirzemehdi", "https://github.com/mirzemehdi/KMPAuth"),
    ThanksLib("Compose WebView Multiplatform", "Kevin Zou", "https://github.com/KevinnZou/compose-webview-multiplatform"),
    ThanksLib("KCEF", "Jeff Retz", "https://github.com/DatL4g/KCEF"),
    ThanksLib("Stripe Android", "Stripe", "https://github.com/stripe/stripe-android"),
    ThanksLib("Reorderable", "Calvin Liang", "https://github.com/Calvin-LL/Reorderable"),
    ThanksLib("QRose", "Alex Zhirkevich", "https://github.com/alexzhirkevich/qrose"),
    ThanksLib("compose-pdf", "zt64", "https://github.com/zt64/compose-pdf"),
    ThanksLib("Haze", "Chris Banes", "https://github.com/chrisbanes/haze"),
    ThanksLib("MapCompose MP", "Pierre Laurence", "https://github.com/p-lr/MapComposeMP"),
    ThanksLib("kmpalette", "Jordon de Hoog", "https://github.com/jordond/kmpalette"),
    ThanksLib("EMV NFC Paycard", "devnied", "https://github.com/devnied/EMV-NFC-Paycard-Enrollment"),
    ThanksLib("Gson", "Google", "https://github.com/google/gson"),
    ThanksLib("logback-android", "Tony Trinh", "https://github.com/tony19/logback-android"),
    ThanksLib("SLF4J", "QOS.ch", "https://github.com/qos-ch/slf4j"),
)

// Downloaded GitHub avatars, keyed by the project's own URL (not the
// owner). In-memory only.
private val avatarCache = mutableMapOf<String, ImageBitmap>()
/**
 * This is 256 × 1024 = 262,144 bytes, passed to httpGetBytes as the size cap for a single avatar
 * download.
 */
private const val AVATAR_MAX_BYTES = 256 * 1024

/**
 * Public entry point; it takes no parameters and reads nothing but the constant list and theme
 * colours.
 */
@Composable
fun ThanksToSection() {
    // The clip comes before background so the dark fill takes the rounded corners, and the padding
    // applies inside that fill.
    Column(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(PsColors.surfaceDark)
            .padding(12.dp),
    ) {
        Text("Thanks to:", color = PsColors.textSecondary, fontSize = 12.sp,
            fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(6.dp))
        // Each row runs its own fetch, so JetBrains entries with different URLs each download the
        // same avatar once, because the cache key is the URL rather than the owner.
        THANKS_LIBS.forEach { lib ->
            ThanksRow(lib)
        }
    }
}

@Composable
private fun ThanksRow(lib: ThanksLib) {
    // Seeding from the cache means a row that re-enters composition after an earlier successful
    // fetch shows the image at once and, by the check below, makes no new request.
    var avatar by remember { mutableStateOf(avatarCache[lib.url]) }
    // Keyed on the URL, the effect restarts only if the URL changes and is cancelled when the row
    // leaves composition.
    LaunchedEffect(lib.url) {
        // Skips the network when an image is already present or the project is not hosted on
        // github.com.
        if (avatar == null && lib.githubOwner != null) {
            // The owner is inserted into the path, so "Kotlin/kotlinx.coroutines" requests the
            // avatar of "Kotlin". The size query asks for a smaller image than the default.
            val bytes = httpGetBytes("https://github.com/${lib.githubOwner}.png?size=96", AVATAR_MAX_BYTES)
            // A null result leaves the placeholder in place, and nothing is cached, so a later
            // composition of the row tries again.
            if (bytes != null) {
                // Decoding runs on the Default dispatcher to keep image work off the UI thread.
                // Execution resumes on the effect's dispatcher before the cache and state are
                // written.
                val img = withContext(Dispatchers.Default) { decodeImage(bytes) }
                if (img != null) {
                    // The cache is written before the state is set, so any later row for this URL
                    // starts with the image.
                    avatarCache[lib.url] = img
                    avatar = img
                }
            }
        }
    }
    // The whole row, including its padding, is the tap target, and a tap opens the project URL.
    Row(
        Modifier
            .fillMaxWidth()
            .clickable { openUrl(lib.url) }
            .padding(vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Copying the delegated state into a local lets Kotlin smart-cast it to non-null in the
        // branch below.
        val a = avatar
        if (a != null) {
            Image(a, null, Modifier.size(36.dp).clip(CircleShape))
        } else {
            // The placeholder has the same 36 dp circular size as the avatar, so rows keep their
            // layout when an image arrives.
            Box(Modifier.size(36.dp).clip(CircleShape).background(PsColors.tileBg))
        }
        Spacer(Modifier.width(10.dp))
        Column {
            Text(lib.name, color = PsColors.online, fontSize = 13.sp,
                fontWeight = FontWeight.Medium)
            Text(lib.author, color = PsColors.textSecondary, fontSize = 11.sp)
            // A single line keeps a long URL from wrapping and stretching the row.
            Text(lib.url, color = PsColors.textSecondary, fontSize = 10.sp, maxLines = 1)
        }
    }
}

@Preview
@Composable
private fun ThanksToSectionPreview() = PsPreview {
    // The preview composes the real list, so the rows show placeholder circles unless avatars are
    // fetched at preview time.
    ThanksToSection()
}
