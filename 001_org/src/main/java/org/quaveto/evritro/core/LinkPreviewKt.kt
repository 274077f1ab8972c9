/*
 * Finds the first URL in free text and the phone-like number tokens in it. Phone candidates from a
 * broad regex pass through plausiblePhone, which uses the URL match ranges to drop digits inside
 * links; firstPhone and allPhones share this filter.
 */
@file:JvmName("LinkPreviewKt")

package org.quaveto.evritro.core

private val URL_RE = Regex("""(?i)\b(?:https?://|www\.)[^\s<>"']+""")

private val PHONE_RE = Regex("""\+?[0-9][0-9 \-()./]{6,18}[0-9]""")

private val DECIMAL_RE = Regex("""\d\.\d{3,}""")

fun firstUrl(text: String?): String? {
    if (text == null) {
        return null
    }
    val raw = URL_RE.find(text)?.value?.trimEnd('.', ',', ';', ')', ']', '>') ?: return null
    val full = if (raw.startsWith("www.", ignoreCase = true)) "https://$raw" else raw
    return normalizeUrl(full)
}

private fun plausiblePhone(
    text: String,
    match: MatchResult,
    urlRanges: List<IntRange>,
): Boolean {
    // Digit count, not length, decides: "+1 (555) 123-4567" has 11 digits and passes.
    if (match.value.count { it.isDigit() } !in 9..15) return false
    // part of a URL (host or path) → not a phone
    if (urlRanges.any { match.range.first in it }) return false
    // decimals such as 1.33057 are not phones
    if (DECIMAL_RE.containsMatchIn(match.value)) return false
    // reject tokens glued to letters, digits, '.' or '/'
    val before = text.getOrNull(match.range.first - 1)
    val after = text.getOrNull(match.range.last + 1)
    // A neighbour that continues the token, like the letter in "A12345678901", rejects the match.
    if (before != null && (before.isLetterOrDigit() || before == '.' || before == '/')) return false
    if (after != null && (after.isLetterOrDigit() || after == '.' || after == '/')) return false
    return true
}

// first plausible phone token; null if none
fun firstPhone(text: String?): String? {
    if (text.isNullOrBlank()) return null
    val urlRanges = URL_RE.findAll(text).map { it.range }.toList()
    return PHONE_RE.findAll(text)
        .firstOrNull { plausiblePhone(text, it, urlRanges) }
        ?.value
        ?.trim()
}

// all plausible phone tokens, in order
fun allPhones(text: String?): List<String> {
    if (text.isNullOrBlank()) return emptyList()
    val urlRanges = URL_RE.findAll(text).map { it.range }.toList()
    return PHONE_RE.findAll(text)
        .filter { plausiblePhone(text, it, urlRanges) }
        .map { it.value.trim() }
        .toList()
}
