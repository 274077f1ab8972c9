package org.quaveto.evritro.core

/** Минимальная версия приложения у пира для каждой фичи. */
internal object MinAppVersions {
    /** Ответы (reply) — с 1.0.68. */
    const val REPLY_MIN_APP_VERSION = "1.0.68"
    /** Синхронизация контента — с 1.0.196. */
    const val CONTENT_SYNC_MIN_APP_VERSION = "1.0.196"
    /** Реакции — с 1.0.83. */
    const val REACTIONS_MIN_APP_VERSION = "1.0.83"
    /** Лайки — с 1.0.55. */
    const val LIKES_MIN_APP_VERSION = "1.0.55"
    /** Дизлайки — с 1.0.83. */
    const val DISLIKES_MIN_APP_VERSION = "1.0.83"
    /** Удаление сообщений — с 1.0.117. */
    const val MSG_DELETE_MIN_APP_VERSION = "1.0.117"
    /** Удаление альбома — с 1.0.59. */
    const val ALBUM_DELETE_MIN_APP_VERSION = "1.0.59"
    /** Реакция на фото — с 1.0.59. */
    const val PHOTO_LIKE_MIN_APP_VERSION = "1.0.59"
    /** Блок и жалоба — с 1.0.59. */
    const val BLOCK_REPORT_MIN_APP_VERSION = "1.0.59"
    /** Спам-логика при логине — с 1.0.184. */
    const val SPAM_LOGIN_MIN_APP_VERSION = "1.0.184"
    /** Арбитр спама — с 1.0.116. */
    const val SPAM_ARBITER_MIN_APP_VERSION = "1.0.116"
    /** Доска работ — с 1.0.197. */
    const val JOB_MIN_APP_VERSION = "1.0.197"
    /** Запрос анкеты (card_fetch) — с 1.0.205. */
    const val CARD_FETCH_MIN_APP_VERSION = "1.0.205"
    /** Заказы — с 1.0.191. */
    const val ORDER_MIN_APP_VERSION = "1.0.191"
    /** Подписки — с 1.0.173. */
    const val FOLLOW_MIN_APP_VERSION = "1.0.173"
    /** Удаление приватной переписки — с 1.0.177. */
    const val PRIVATE_DELETE_MIN_APP_VERSION = "1.0.177"
    /** Пост ленты несёт tlPostId — с 1.0.191. */
    const val TL_POST_ID_MIN_APP_VERSION = "1.0.191"
    /** Адрес — с 1.0.66. */
    const val ADDRESS_MIN_APP_VERSION = "1.0.66"
    /** Группы — с 1.0.66. */
    const val GROUPS_MIN_APP_VERSION = "1.0.66"
    /** Файлы — с 1.0.223. */
    const val FILE_MIN_APP_VERSION = "1.0.223"
    /** Инвайты — с 1.0.227. */
    const val INVITE_MIN_APP_VERSION = "1.0.227"
}
