package org.quaveto.evritro.ui.components

import org.quaveto.evritro.core.firstUrl

fun textIsJustUrl(text: String?): Boolean {
    if (text == null) return false

    // Trimming lets surrounding whitespace or newlines still count as just a URL.
    val normalized = text.trim()
    val extracted = firstUrl(normalized) ?: return false

    // Считаем "только ссылка", если извлечённый url совпадает с текстом после trim
    // (или с тем же текстом с префиксом https://)
    return extracted == normalized || extracted == "https://$normalized"
}
