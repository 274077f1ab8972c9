package org.quaveto.evritro.core

// Получение своей подписанной роли (RoleCert) с сервера по публичному ключу и коду.

// Адрес API выпуска ролей.
const val CERT_URL = "https://roles.example/cert"
const val CERT_LIMIT = 2048

// Запросить свою роль. pubKey — наш публичный ключ, code — мастер-код
// (ваучер) пользователя. Возвращает строку подписанной роли
// или null при любой неудаче.
suspend fun fetchRoleCert(pubKey: String, code: String, baseUrl: String = CERT_URL): String? {
    // Blank key or code returns null before any network request.
    if (pubKey.isBlank() || code.isBlank()) return null
    // Код приводим к верхнему регистру.
    val body = code.uppercase()
    val url = baseUrl + "?key=" + pubKey + "&code=" + body
    val resp = httpGetBytes(url, CERT_LIMIT) ?: return null
    val txt = resp.decodeToString().trim()
    // Быстрая проверка формы.
    return if (RoleCert.parse(txt) != null) txt else null
}
