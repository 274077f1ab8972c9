package org.quaveto.evritro.core

import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.HttpTimeout

/**
 * The one HTTP client the fetchers share ([httpRequest], [httpGetBytes], [httpGetPage]).
 * Every request it sends, redirects included, passes [StandIn.map], so the stand-in setting
 * points all of them at this machine.
 */
object HttpClients {
    val shared: HttpClient by lazy {
        HttpClient(OkHttp) {
            // Status codes are read by the callers; none throws.
            expectSuccess = false
            install(HttpTimeout)
            engine {
                addInterceptor { chain ->
                    val request = chain.request()
                    val target = StandIn.map(request.url.toString())
                    chain.proceed(if (target == request.url.toString()) request else request.newBuilder().url(target).build())
                }
            }
        }
    }
}
