package org.quaveto.evritro.ui.components

/** Константы раскладки плашки с альбомом. */
private object ReceivedAlbumRowDefaults {
    /** Сколько символов идентификатора отправителя показать, когда отображаемого имени нет. */
    const val SENDER_ID_FALLBACK_CHARS = 10
}
