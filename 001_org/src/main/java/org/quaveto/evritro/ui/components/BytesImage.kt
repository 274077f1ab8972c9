package org.quaveto.evritro.ui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import coil3.compose.AsyncImage
import coil3.compose.LocalPlatformContext
import coil3.request.ImageRequest
import org.quaveto.evritro.ui.bytesCacheKey

/**
 * Obrázek vykreslený z bajtů v RAM přes Coil.
 *
 * [bytes]:
 *  - null nebo prázdné pole → renderuje [fallback]
 *  - jinak Coil dekóduje obraz a vykreslí přes [contentScale].
 *
 * [cacheKey]: klíč pro Coil memory cache. Bez něj se klíč spočítá
 * z obsahu pole přes [bytesCacheKey].
 *
 * Pokud dekódování selže, zaloguje se hláška a vykreslí se [fallback].
 */
@Composable
fun BytesImage(
    bytes: ByteArray?,
    modifier: Modifier = Modifier,
    contentScale: ContentScale = ContentScale.Crop,
    cacheKey: String? = null,
    fallback: @Composable () -> Unit = {
        // Výchozí záložní obsah: prázdný Box.
        Box(modifier = Modifier.fillMaxSize())
    },
) {
    // Null or empty input never reaches Coil, so no request is built for it.
    if (bytes == null || bytes.isEmpty()) {
        fallback()
        return
    }
    val ctx = LocalPlatformContext.current
    // Keys compare by equals, which for ByteArray is identity, so a new array with the same
    // content rebuilds the request, while changing an array in place does not.
    val request = remember(bytes, cacheKey) {
        ImageRequest.Builder(ctx).data(bytes).memoryCacheKey(cacheKey ?: bytesCacheKey(bytes)).build()
    }
    // Stav po Coil onError — po selhání dekódování se místo obrázku
    // vykreslí záložní obsah.
    var failed by remember(bytes, cacheKey) { mutableStateOf(false) }
    // The failed flag shares the request's keys, so new bytes or a new cacheKey clear it and get a
    // fresh decode attempt.
    if (failed) {
        fallback()
        return
    }
    AsyncImage(
        model = request,
        contentDescription = null,
        modifier = modifier,
        contentScale = contentScale,
        // Flip failed=true spustí recomposition, druhý draw spadne
        // do větve výš.
        onError = {
            println("obrázek: dekód selhal (${bytes.size} B, klíč ${cacheKey ?: "-"}) — kreslím záložní obsah")
            failed = true
        },
    )
}
