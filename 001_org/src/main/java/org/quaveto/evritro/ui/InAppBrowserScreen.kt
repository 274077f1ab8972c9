/*
 * Shows a web page inside the app: a WebView sits under a 56 dp top bar with back, host label,
 * open-in-system and close controls, and a loading bar just below the bar. Every navigation
 * request passes through an interceptor that loads only http and https pages and hands some other
 * links to the system or the app. Back presses, from the system handler or the bar button, go
 * through the shared navigator. They step back in WebView history and close the browser through
 * InAppBrowser once no history is left. On pages that InterstitialRemover applies to, its script
 * is injected repeatedly after each URL change.
 */
package org.quaveto.evritro.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.OpenInNew
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.backhandler.BackHandler
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.multiplatform.webview.request.RequestInterceptor
import com.multiplatform.webview.request.WebRequest
import com.multiplatform.webview.request.WebRequestInterceptResult
import com.multiplatform.webview.web.LoadingState
import com.multiplatform.webview.web.WebView
import com.multiplatform.webview.web.WebViewNavigator
import com.multiplatform.webview.web.rememberWebViewNavigator
import com.multiplatform.webview.web.rememberWebViewState
import kotlinx.coroutines.delay
import org.quaveto.evritro.core.APP_URI_SCHEME
import org.quaveto.evritro.core.ExternalLink
import org.quaveto.evritro.core.InAppBrowser
import org.quaveto.evritro.core.isInstallFileUrl
import org.quaveto.evritro.core.openAppLink
import org.quaveto.evritro.core.openUrlExternally
import org.quaveto.evritro.ui.theme.PsColors

/**
 * Vnitřní prohlížeč uvnitř [WebEngineGate].
 * Zpět prochází historii WebView; na první stránce prohlížeč zavře.
 */
@Composable
fun InAppBrowserScreen(url: String) {
    WebEngineGate {
        // Starts at url and tracks lastLoadedUrl and loadingState, which the host label, the
        // open-in-system button, the remover and the progress bar all read.
        val state = rememberWebViewState(url)
        val navigator = rememberWebViewNavigator(
            requestInterceptor = remember {
                object : RequestInterceptor {
                    override fun onInterceptUrlRequest(
                        request: WebRequest,
                        navigator: WebViewNavigator
                    ): WebRequestInterceptResult {
                        return if (isInstallFileUrl(request.url)) {
                            // Instalační balíček předej systému.
                            openUrlExternally(request.url)
                            WebRequestInterceptResult.Reject
                        } else if (request.url.startsWith("$APP_URI_SCHEME://", true)) {
                            // The app's own link (a payment's return) goes to the app.
                            openAppLink(request.url)
                            WebRequestInterceptResult.Reject
                        } else if (!request.url.startsWith("http://", true) &&
                            !request.url.startsWith("https://", true)
                        ) {
                            // Jiné než http/https URL se v prohlížeči nikdy nenačte.
                            if (request.url.contains("revolut", ignoreCase = true)) {
                                // Revolut vždy otevřít v systému.
                                openUrlExternally(request.url)
                                WebRequestInterceptResult.Reject
                            } else if (InAppBrowser.appLinks.value) {
                                // Uživatel povolil předávání app-odkazů systému.
                                openUrlExternally(request.url)
                                WebRequestInterceptResult.Reject
                            } else {
                                System.out.println(
                                    "inapp: zamítnuto ne-http přesměrování ${request.url.take(60)}"
                                )
                                WebRequestInterceptResult.Reject
                            }
                        } else {
                            // Only http and https URLs that are neither installer files nor app
                            // links reach this branch.
                            WebRequestInterceptResult.Allow
                        }
                    }
                }
            }
        )
        // Mobilní UA, přehrávání médií bez gesta a DOM storage nastavit
        // jednorázově po vytvoření stavu.
        LaunchedEffect(Unit) {
            state.webSettings.customUserAgentString =
                "Mozilla/5.0 (Linux; Android 14) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/128.0.0.0 Mobile Safari/537.36"
            state.webSettings.androidWebSettings.mediaPlaybackRequiresUserGesture = false
            state.webSettings.androidWebSettings.domStorageEnabled = true
        }

        // Zpět = historie; na první stránce zavře prohlížeč.
        BackHandler(enabled = true) {
            // This makes the same choice as the bar's back button. captureBackPresses = false
            // below stops the WebView from taking the key itself, so this handler alone decides
            // between history and closing.
            if (navigator.canGoBack) navigator.navigateBack() else InAppBrowser.close()
        }

        Box(
            Modifier
                .fillMaxSize()
                .background(PsColors.bg),
            contentAlignment = Alignment.TopStart
        ) {
            // The top padding equals the bar height, so the bar, which is drawn later and lies on
            // top, never covers page content.
            Box(Modifier.fillMaxSize().padding(top = 56.dp)) {
                WebView(
                    state = state,
                    modifier = Modifier.fillMaxSize(),
                    captureBackPresses = false,
                    navigator = navigator,
                )
            }

            // Horní lišta prohlížeče: zpět | zámek + host | otevřít v systému | zavřít
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(56.dp)
                    .align(Alignment.TopCenter)
                    .background(PsColors.surface),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                IconButton(onClick = {
                    if (navigator.canGoBack) navigator.navigateBack() else InAppBrowser.close()
                }) {
                    Icon(
                        Icons.Filled.ArrowBack, "Zpět",
                        tint = PsColors.onDark
                    )
                }
                // Recomputed only when lastLoadedUrl changes. A null or blank value falls back to
                // the starting url, and if hostOf returns blank the label shows the full url.
                // Example: before the first load finishes, the label shows the host of url.
                val host = remember(state.lastLoadedUrl) {
                    ExternalLink.hostOf(state.lastLoadedUrl.orEmpty().ifBlank { url })
                }
                Icon(
                    Icons.Filled.Lock, null,
                    modifier = Modifier.size(16.dp),
                    tint = PsColors.textMuted
                )
                Text(
                    text = host.ifBlank { url },
                    modifier = Modifier
                        .weight(1f)
                        .padding(horizontal = 8.dp),
                    color = PsColors.onDark,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                // Here only a null lastLoadedUrl falls back to url, while the host label also
                // treats a blank value as missing.
                IconButton(onClick = {
                    openUrlExternally(state.lastLoadedUrl ?: url)
                }) {
                    Icon(
                        Icons.Filled.OpenInNew, "Otevřít v systému",
                        tint = PsColors.onDark
                    )
                }
                IconButton(onClick = { InAppBrowser.close() }) {
                    Icon(
                        Icons.Filled.Close, "Zavřít prohlížeč",
                        tint = PsColors.onDark
                    )
                }
            }

            // Odstraňovač mezistránek: skript se spustí opakovaně po načtení URL.
            val currentUrl = state.lastLoadedUrl ?: url
            // The effect is keyed on currentUrl, so each new URL cancels the old run and starts
            // ten injections 700 ms apart, about 7 seconds in all. If the new URL no longer
            // applies, the effect leaves composition and stops.
            if (InterstitialRemover.appliesTo(currentUrl)) {
                LaunchedEffect(currentUrl) {
                    repeat(10) {
                        navigator.evaluateJavaScript(InterstitialRemover.SCRIPT)
                        delay(700)
                    }
                }
            }

            // Indikátor načítání nahoře pod lištou.
            val loading = state.loadingState
            if (loading is LoadingState.Loading) {
                // Declared after the bar in the Box, so it draws over the top edge of the page at
                // the 56 dp offset. Progress is read through the lambda at draw time.
                LinearProgressIndicator(
                    progress = { loading.progress },
                    modifier = Modifier.fillMaxWidth()
                        .align(Alignment.TopCenter).padding(top = 56.dp),
                    color = PsColors.online
                )
            }
        }
    }
}
