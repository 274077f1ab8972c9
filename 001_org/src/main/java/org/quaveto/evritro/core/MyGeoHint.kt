package org.quaveto.evritro.core

import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Текущая грубая геолокация профиля (геохэш из [PRECISION] символов).
 * Эфемерно (не в БД): теряется при рестарте процесса.
 */
object MyGeoHint {
    /**
     * Starts as null until set is called.
     */
    val value = MutableStateFlow<String?>(null)

    /** Длина короткого геохэша. */
    const val PRECISION = 4

    /** Задаёт грубый геохэш. null или пустая строка сбрасывают значение в null. */
    fun set(geohash: String?) {
        // Trims, maps blank to null and truncates, e.g. " abcdefg" becomes "abcd".
        value.value = geohash?.trim()?.takeIf { it.isNotBlank() }?.take(PRECISION)
    }
}
