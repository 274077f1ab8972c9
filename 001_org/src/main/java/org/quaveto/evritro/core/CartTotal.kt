package org.quaveto.evritro.core

// Стоимость корзины: суммируем по валюте. Цена в Product — свободная строка
// ("1500", "1 500,50", "от 800"); берём число, что достоверно распознаётся.
internal fun cartTotalLabel(lines: List<Pair<CartItem, Product>>): String {
    val byCur = mutableMapOf<String, Double>()
    for ((item, p) in lines) {
        // Only a comma becomes a dot, so "1 500,50" and "от 800" fail to parse and add nothing to
        // any currency total.
        val n = p.price.replace(',', '.').trim().toDoubleOrNull() ?: continue
        byCur[p.currency] = (byCur[p.currency] ?: 0.0) + n * item.qty
    }
    // One sum per currency, joined with " + ". An empty cart gives "", and a blank currency leaves
    // just the number.
    return byCur.entries.joinToString(" + ") { (cur, sum) ->
        listOf(formatAmount(sum), cur).filter { it.isNotBlank() }.joinToString(" ")
    }
}

/**
 * Whole values drop the decimals: 1500.0 becomes "1500". Others round to two places: 1/3 becomes
 * "0.33".
 */
fun formatAmount(v: Double): String =
    if (v == v.toLong().toDouble()) v.toLong().toString() else (Math.round(v * 100) / 100.0).toString()

// Текст заказа для отправки: позиции + итог. Строка позиции: «- N× {name} (цена)».
internal fun orderMessageText(
    title: String,
    totalPrefix: String,
    lines: List<Pair<CartItem, Product>>,
): String = buildString {
    append(title).append('\n')
    for ((item, p) in lines) {
        append("- ").append(item.qty).append("× ").append(p.name.ifBlank { p.description })
        val pr = p.priceLabel()
        if (pr.isNotBlank()) append(" (").append(pr).append(')')
        append('\n')
    }
    val total = cartTotalLabel(lines)
    // With no parseable prices the total line is skipped, and trimEnd removes the trailing
    // newline.
    if (total.isNotBlank()) append(totalPrefix).append(' ').append(total)
}.trimEnd()

// Текст заказа из присланного OrderPayload: готовые строки и итог в том виде,
// в каком они пришли.
internal fun orderMessageTextFrom(title: String, totalPrefix: String, order: OrderPayload): String =
    buildString {
        append(title).append('\n').append(order.linesText())
        val total = order.total
        // The total arrives preformatted and is shown only when non-blank.
        if (total.isNotBlank()) append('\n').append(totalPrefix).append(' ').append(total)
    }
