package org.quaveto.evritro.core

/**
 * The constants are compile-time values, so the sets may reference constants that are declared
 * further down. Within this object every kind string is distinct, so no set silently merges two
 * kinds.
 */
object MsgKinds {
    /** Гибридный fan-out: unicast + relay + public. */
    val RELAYED_KINDS = setOf(MSG_KIND_PUBLIC, MSG_KIND_PUBLIC_DELETE)

    /** Виды, рендерящиеся в спец-формат чата. */
    val CHAT_VISIBLE_KINDS: Set<String> = setOf(
        "album_request","album_grant","reply","address_request","address_grant",
        "group_invite","spam_arbiter","missed_call","call","call_unanswered",
        "taxi_offer","taxi_cancel","order","order_pay","order_cancel","order_paid","order_done","order_claim","job_book","job_confirm",
        "job_reject","job_cv","cv_request",
        "video_invite","video_accept",
        "file",
    )

    /**
     * CHAT_VISIBLE_KINDS repeats these values as literals rather than constants. Changing a value
     * here must be mirrored in that set.
     */
    const val MSG_KIND_ALBUM_REQUEST = "album_request"
    const val MSG_KIND_ALBUM_GRANT = "album_grant"
    const val MSG_KIND_INTEREST = "interest"
    const val MSG_KIND_INTEREST_REVOKE = "interest_revoke"
    const val MSG_KIND_VISIT = "visit"
    const val MSG_KIND_REPLY = "reply"
    /**
     * Only PUBLIC and PUBLIC_DELETE are in RELAYED_KINDS. Sync, request, like and dislike kinds
     * are not relayed that way.
     */
    const val MSG_KIND_PUBLIC = "public"
    const val MSG_KIND_PUBLIC_DELETE = "public_delete"
    const val MSG_KIND_PUBLIC_SYNC = "public_sync"
    const val MSG_KIND_PUBLIC_REQ = "public_req"          // недостающие id от источника
    const val MSG_KIND_WALL_ASK = "wall_ask"
    const val MSG_KIND_WALL_LIST = "wall_list"            // у меня есть такие посты
    const val MSG_KIND_WALL_REQ = "wall_req"              // доложи недостающие посты
    const val MSG_KIND_WALL_POST = "wall_post"            // найденные или запрошенные посты
    /**
     * WALL_PRIVATE is a member of WALL_SYNC_KINDS even though its name lacks a sync verb.
     */
    const val MSG_KIND_WALL_PRIVATE = "wall_private"
    const val MSG_KIND_PUBLIC_LIKE = "public_like"        // лайк публичного сообщения
    const val MSG_KIND_PUBLIC_LIKE_REVOKE = "public_like_revoke"
    const val MSG_KIND_REACTION = "reaction"              // общая реакция (url = emoji, replyTo = id сообщения)
    /**
     * The wire values carry a "mail_" prefix that the constant names omit.
     */
    const val MSG_KIND_FETCH = "mail_fetch"
    const val MSG_KIND_DELIVERED = "mail_delivered"
    const val MSG_KIND_READ = "mail_read"
    const val MSG_KIND_RELAY_STORE = "mail_relay_store"
    const val MSG_KIND_RELAY_DELIVER = "mail_relay_deliver"
    const val MSG_KIND_RELAY_ACK = "mail_relay_ack"
    // Синк приватного контента: анонс/запрос/выдача записей.
    const val MSG_KIND_CONTENT_SYNC = "content_sync"
    const val MSG_KIND_CONTENT_REQ = "content_req"
    const val MSG_KIND_CONTENT_REC = "content_rec"
    const val MSG_KIND_CONTENT_PART = "content_part"

    /** Sync-виды стены кружка. */
    val WALL_SYNC_KINDS: Set<String> = setOf(
        MSG_KIND_WALL_ASK, MSG_KIND_WALL_LIST, MSG_KIND_WALL_REQ, MSG_KIND_WALL_POST, MSG_KIND_WALL_PRIVATE
    )

    /** Sync приватного контента (план/запрос/выдача). */
    val CONTENT_KINDS: Set<String> = setOf(
        MSG_KIND_CONTENT_SYNC, MSG_KIND_CONTENT_REQ, MSG_KIND_CONTENT_REC, MSG_KIND_CONTENT_PART
    )

    // Обмен списками друзей друга.
    const val MSG_KIND_PEERS_ASK = "peers_ask"      // просьба прислать свой список друзей
    const val MSG_KIND_PEERS_LIST = "peers_list"    // список своих друзей
    const val MSG_KIND_PEERS_REQ = "peers_req"      // выборочный добор записей
    /**
     * PEERS_ANN belongs to PEER_SYNC_KINDS together with the ask, list and request kinds.
     */
    const val MSG_KIND_PEERS_ANN = "peers_ann"      // анонс изменения списка друзей
    val PEER_SYNC_KINDS: Set<String> = setOf(
        MSG_KIND_PEERS_ASK, MSG_KIND_PEERS_LIST, MSG_KIND_PEERS_REQ, MSG_KIND_PEERS_ANN
    )

    // Обмен профилями друзей друга.
    const val MSG_KIND_PROFILES_ASK = "profiles_ask"
    const val MSG_KIND_PROFILES_LIST = "profiles_list"
    const val MSG_KIND_PROFILES_REQ = "profiles_req"
    const val MSG_KIND_PROFILES_REC = "profiles_rec"
    val PROFILE_SYNC_KINDS: Set<String> = setOf(
        MSG_KIND_PROFILES_ASK, MSG_KIND_PROFILES_LIST, MSG_KIND_PROFILES_REQ, MSG_KIND_PROFILES_REC
    )
    /**
     * The dislike kinds are not in RELAYED_KINDS or CHAT_VISIBLE_KINDS, unlike PUBLIC.
     */
    const val MSG_KIND_PUBLIC_DISLIKE = "public_dislike"
    const val MSG_KIND_PUBLIC_DISLIKE_REVOKE = "public_dislike_revoke"
    // Удаление альбома или фото альбома.
    const val MSG_KIND_ALBUM_DELETE = "album_delete"
    // Удаление одного личного сообщения у обоих.
    const val MSG_KIND_MSG_DELETE = "msg_delete"
    const val MSG_KIND_PHOTO_LIKE = "photo_like"          // лайк фото альбома
    const val MSG_KIND_PHOTO_LIKE_REVOKE = "photo_like_revoke"
    const val MSG_KIND_BLOCK_REPORT = "block_report"      // жалоба на собеседника
    const val MSG_KIND_SPAM_ARBITER = "spam_arbiter"
    const val MSG_KIND_SPAM_CLEAR = "spam_clear"
    const val MSG_KIND_SPAM_LOGIN = "spam_login"
    const val MSG_KIND_FOLLOW_REQUEST = "follow_request"
    const val MSG_KIND_FOLLOW_APPROVE = "follow_approve"
    const val MSG_KIND_FOLLOW_DENY = "follow_deny"
    const val MSG_KIND_FOLLOW_REVOKE = "follow_revoke"
    const val MSG_KIND_FOLLOW_INVITE = "follow_invite"
    const val MSG_KIND_VIDEO_INVITE = "video_invite"      // приглашение на видеозвонок
    const val MSG_KIND_VIDEO_ACCEPT = "video_accept"      // принять приглашение
    /**
     * INVITE_CANCEL is not chat-visible, while invite and accept are.
     */
    const val MSG_KIND_VIDEO_INVITE_CANCEL = "video_invite_cancel" // приглашение отозвано до ответа
    const val MSG_KIND_INCOGNITO_STATE = "incognito_state"
    /** «Нужно такси». */
    const val MSG_KIND_TAXI_OFFER = "taxi_offer"
    /** Водитель взял заказ. */
    const val MSG_KIND_TAXI_ACCEPT = "taxi_accept"
    /** Отмена заказа пассажиром. */
    const val MSG_KIND_TAXI_CANCEL = "taxi_cancel"
    /** Координаты такси пассажиру. */
    const val MSG_KIND_TAXI_POS = "taxi_pos"
    /** Такси на месте. */
    const val MSG_KIND_TAXI_ARRIVED = "taxi_arrived"
    /** Пассажир сел. */
    const val MSG_KIND_TAXI_BOARDED = "taxi_boarded"
    /** Поездка окончена. */
    const val MSG_KIND_TAXI_FINISHED = "taxi_finished"
    /** Пассажир оплатил. */
    const val MSG_KIND_TAXI_PAID = "taxi_paid"

    /** Универсальный заказ любой услуги. */
    const val MSG_KIND_ORDER = "order"
    /** Оплата заказа. */
    const val MSG_KIND_ORDER_PAY = "order_pay"
    /** Отмена заказа. */
    const val MSG_KIND_ORDER_CANCEL = "order_cancel"
    /** Заказ оплачен. */
    const val MSG_KIND_ORDER_PAID = "order_paid"
    /** Сдача работы владельцем услуги. */
    const val MSG_KIND_ORDER_DONE = "order_done"
    /**
     * CLAIM has no doc comment, but it belongs to ORDER_KINDS and CHAT_VISIBLE_KINDS.
     */
    const val MSG_KIND_ORDER_CLAIM = "order_claim"
    /** Виды заказа услуги. */
    val ORDER_KINDS: Set<String> = setOf(
        MSG_KIND_ORDER, MSG_KIND_ORDER_PAY, MSG_KIND_ORDER_CANCEL, MSG_KIND_ORDER_PAID, MSG_KIND_ORDER_DONE, MSG_KIND_ORDER_CLAIM
    )
    /**
     * Only book, confirm and reject form JOB_KINDS. JOB_CV and CV_REQUEST are chat-visible but not
     * in JOB_KINDS.
     */
    const val MSG_KIND_JOB_BOOK = "job_book"
    const val MSG_KIND_JOB_CONFIRM = "job_confirm"
    const val MSG_KIND_JOB_REJECT = "job_reject"
    const val MSG_KIND_JOB_CV = "job_cv"
    const val MSG_KIND_CV_REQUEST = "cv_request"
    /**
     * Neither card kind belongs to any set in this object.
     */
    const val MSG_KIND_CARD_FETCH = "card_fetch"
    /** Ответ владельца карточки на запрос. */
    const val MSG_KIND_CARD_REPLY = "card_reply"
    /** Виды бронирования работы. */
    val JOB_KINDS: Set<String> = setOf(
        MSG_KIND_JOB_BOOK, MSG_KIND_JOB_CONFIRM, MSG_KIND_JOB_REJECT
    )
    /**
     * RATING counts as a trip step. OFFER and CANCEL are not steps, and only those two are
     * chat-visible.
     */
    const val MSG_KIND_TAXI_RATING = "taxi_rating"
    /** Шаги поездки после принятия заказа. */
    val TAXI_STEP_KINDS: Set<String> = setOf(
        MSG_KIND_TAXI_ACCEPT, MSG_KIND_TAXI_ARRIVED, MSG_KIND_TAXI_BOARDED, MSG_KIND_TAXI_FINISHED, MSG_KIND_TAXI_PAID, MSG_KIND_TAXI_RATING
    )
    const val MSG_KIND_SOS = "sos"
    const val MSG_KIND_TL_POST = "tl_post"
    const val MSG_KIND_CLI_ASK = "cli_ask"
    const val MSG_KIND_CLI_CODE = "cli_code"
    const val MSG_KIND_CLI_RESPONSE = "cli_response"
    /** Префикс url просьбы удалить приватную запись ленты по id: "private_delete:<id>". */
    const val TL_PRIVATE_DELETE_PREFIX = "private_delete:"

    /** Разделитель id/авторов в tl-записях. */
    const val TL_POST_ID_SEP = "|"
    /** Префикс соучастника в whoId tl-записи: «@<address>». */
    const val TL_AUTHOR_MARK = "@"

    /** Запрос раскрытия контактов. */
    const val MSG_KIND_ADDRESS_REQUEST = "address_request"
    /** Решение по запросу раскрытия контактов (разрешить / отказать). */
    const val MSG_KIND_ADDRESS_GRANT = "address_grant"

    /** Приглашение в групповой диалог. */
    const val MSG_KIND_GROUP_INVITE = "group_invite"

    /** Анонс вступления в группу. */
    const val MSG_KIND_GROUP_JOIN = "group_join"

    /** Анонс выхода участника из группы. */
    const val MSG_KIND_GROUP_LEAVE = "group_leave"

    /** Пропущенный звонок. */
    const val MSG_KIND_MISSED_CALL = "missed_call"
    /** Запись «Созвон …». */
    const val MSG_KIND_CALL = "call"
    /** Запись «Созвон не удался». */
    const val MSG_KIND_CALL_UNANSWERED = "call_unanswered"

    /** Сообщение с приложенным файлом. */
    const val MSG_KIND_FILE = "file"
}
