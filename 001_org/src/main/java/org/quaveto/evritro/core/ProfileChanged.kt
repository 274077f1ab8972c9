package org.quaveto.evritro.core

/**
 * ключи сигнала «профиль изменился».
 */
object ProfileChanged {
    const val MY_KEY = "my_profile_changed"
    /**
     * ends in "|"; changing it renames every key that starts with this prefix.
     */
    const val KV_PREFIX = "profile_changed|"
    /** значение ask для запроса с датами. */
    const val ASK_WITH_DATES = "dates"
}
