package org.quaveto.evritro.core

import kotlinx.serialization.Serializable

/**
 * The decision on a takeover request: [TRANSFER], [CLONE] or [DENIED].
 */
@Serializable
enum class TakeoverMode { TRANSFER, CLONE, DENIED }
