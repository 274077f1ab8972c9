package org.quaveto.evritro.provider

import org.quaveto.evritro.core.nowMillis
import org.quaveto.evritro.data.LocalStore
import org.quaveto.evritro.data.createLocalStore

object ContentManager {
    /**
     * Built on first access and shared by both providers.
     */
    val store: LocalStore by lazy { createLocalStore() }

    private var active: ContentProvider? = null

    /** Fallback provider whose verify always returns false; used until [install] is called. */
    private val readOnly: ContentProvider by lazy {
        ContentProvider(store, accept = { _ -> false }, now = { nowMillis() })
    }

    /**
     * Read on every access, so a reference taken before install keeps the old provider.
     */
    val provider: ContentProvider
        get() = active ?: readOnly

    /** Replaces the fallback provider returned by [provider]. */
    fun install(provider: ContentProvider) {
        // Each call replaces the previous provider.
        active = provider
    }
}
