package org.quaveto.evritro.core

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Конверт запроса takeover.
 *
 * Обязательно только `deviceName`; остальные поля необязательны и по
 * умолчанию `null`, пустые списки или `false`.
 */
@Serializable
@SerialName("org.quaveto.evritro.core.Envelope.TakeoverRequest")
data class TakeoverRequest(
    val deviceName: String,
    val deviceKind: String? = null,
    val appVer: String? = null,
    val have: List<String> = emptyList(),
    val since: List<String> = emptyList(),
    val syncOnly: Boolean = false,
    val profileHash: String? = null,
    val msgIds: List<String> = emptyList(),
    /** Хеш состояния каталога; `null`, если не передан. */
    val stateHash: String? = null,
    /** Поддержка бинарных кадров данных. */
    val binFrames: Boolean = false,
    /** Передавать только базу данных. */
    val dbOnly: Boolean = false,
    /** Передавать сохранённый ZIP-архив. */
    val storedZip: Boolean = false
) : Envelope
