package org.quaveto.evritro.core

/**
 * «удаление профиля»: ключ состояния и окно объявления.
 */
object ProfileDeletion {
    /** ключ, под которым хранится время удаления профиля. */
    const val DELETED_AT_KEY = "profile_deleted_at"

    /** окно объявления — 30 дней. */
    const val ANNOUNCE_WINDOW_MS = 30L * 24 * 60 * 60 * 1000

    /** true, если удаление было и с него прошло не больше окна объявления. */
    fun announceDue(deletedAt: Long, now: Long): Boolean =
        deletedAt > 0 && now - deletedAt in 0..ANNOUNCE_WINDOW_MS
}
