package org.quaveto.evritro.core

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.mmk.kmpauth.google.GoogleAuthCredentials
import com.mmk.kmpauth.google.GoogleAuthProvider
import java.net.URI
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Returns a suspend action that signs in with Google and yields the user's first name and photo,
 * or null when no web client id is configured.
 */
@Composable
fun rememberGooglePrefill(): (suspend () -> PrefillProfile?)? {
    val clientId = GoogleSignInConfig.webClientId?.takeIf { it.isNotBlank() } ?: return null
    // Keyed on the client id so the provider is built once and rebuilt only when the id changes.
    val provider = remember(clientId) { GoogleAuthProvider.create(GoogleAuthCredentials(clientId)) }
    val ui = provider.getUiProvider()
    // Keeps one action per UI provider across recompositions.
    return remember(ui) {
        suspend {
            // A failed or cancelled sign-in yields no profile.
            runCatching { ui.signIn() }.getOrNull()?.let { user ->
                PrefillProfile(firstNameOf(user.displayName), downloadPhoto(user.profilePicUrl))
            }
        }
    }
}

/** Fetches the photo bytes; null for a missing url, an empty body or any failure. */
private suspend fun downloadPhoto(url: String?): ByteArray? {
    if (url.isNullOrBlank()) return null
    return withContext(Dispatchers.IO) {
        runCatching {
            val connection = URI(StandIn.map(url)).toURL().openConnection().apply {
                // Ten-second limits on connecting and each read keep a stalled host from hanging
                // the prefill.
                connectTimeout = 10_000
                readTimeout = 10_000
            }
            connection.getInputStream().use { it.readBytes() }.takeIf { it.isNotEmpty() }
        }.getOrNull()
    }
}
