package org.quaveto.evritro.vm

import kotlinx.coroutines.withTimeoutOrNull
import org.quaveto.evritro.core.fetchRoleCert

/** Fetches the role certificate for [entered]; null when it does not arrive within 10 s. */
internal suspend fun activatePromoLine(key: String, entered: String): String? =
    withTimeoutOrNull(10_000) { fetchRoleCert(key, entered) }
