package org.quaveto.evritro.core

import kotlin.math.roundToLong

/** Prefiksy adresu Revolut.me odcinane z podanego tagu, po kolei. */
private val REVOLUT_PREFIXES = listOf(
    "https://revolut.me/", "http://revolut.me/", "https://www.revolut.me/", "revolut.me/",
)

/**
 * Link „request payment" do [revtag] u Revoluta, z opcjonalną [price] i [currency].
 * Bez kwoty ([price] null/pusta/nieczytelna) link bez parametrów. Z kwotą —
 * `?amount=<groszy>` oraz `&currency=<KOD>`, jeśli waluta jest podana.
 */
fun revolutPayLink(revtag: String?, price: String?, currency: String?): String {
    val stripped = (revtag ?: "").trim()
        .let { s -> REVOLUT_PREFIXES.fold(s) { acc, p -> acc.removePrefix(p) } }
        .trimStart('@')
        .substringBefore('?') // gdyby handle dostał się z query stringiem
        .trim('/')
    // Kwota w groszach (setnych częściach), zaokrąglona do pełnych groszy.
    val minor = price?.trim()?.replace(",", ".")?.toDoubleOrNull()?.let { (it * 100).roundToLong() }
    val cur = (currency ?: "").trim()
    // Price "12,5" gives 1250, so with currency "PLN" the query is "amount=1250&currency=PLN";
    // unparsable price drops both.
    val params = listOfNotNull(
        minor?.let { "amount=$it" },
        // currency dokładamy tylko razem z kwotą.
        cur.takeIf { it.isNotBlank() && minor != null }?.let { "currency=${urlEncode(it)}" },
    ).joinToString("&")
    // Without an amount the link has no query part at all.
    return REVOLUT_ME + urlEncode(stripped) + (if (params.isBlank()) "" else "?$params")
}

/** Bazowy adres linków Revolut.me. */
private const val REVOLUT_ME = "https://revolut.me/"
