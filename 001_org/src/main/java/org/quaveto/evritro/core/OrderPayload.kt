package org.quaveto.evritro.core

import kotlinx.serialization.Serializable
import java.math.BigDecimal
import java.math.RoundingMode

/** A structured order: its id, the ordered lines, an optional total and revision tag. */
@Serializable
data class OrderPayload(
    val id: String,
    val lines: List<OrderLine>,
    val total: String = "",
    val revtag: String? = null,
) {
    /**
     * A single headline amount for the order — the sum of `qty × price` over all lines when
     * the non-blank currencies of the lines are exactly one — or `null` when it can't be summed
     * cleanly (mixed or missing currencies, or a sum that isn't positive).
     */
    fun singleAmount(): Pair<String, String>? {
        // Blank currencies are ignored here, yet those lines' prices still add to the sum.
        val currencies = lines.map { it.currency }.filter { it.isNotBlank() }.distinct()
        if (currencies.size != 1) return null
        // Accepts a comma separator ("12,50" reads as 12.5); an unparseable price counts as zero.
        val sum = lines.sumOf { (it.price.replace(',', '.').trim().toDoubleOrNull() ?: 0.0) * it.qty }
        if (sum <= 0.0) return null
        // Whole sums lose the fraction (10.0 gives "10"); others are truncated, not rounded, to
        // cents (10.129 gives "10.12").
        val amount =
            if (sum == sum.toLong().toDouble()) sum.toLong().toString()
            else BigDecimal.valueOf(sum).setScale(2, RoundingMode.DOWN).toDouble().toString()
        return amount to currencies.first()
    }

    /** A human-readable list of [lines], one per line. */
    fun linesText(): String = lines.joinToString("\n") { l ->
        val price = listOf(l.price, l.currency).filter { it.isNotBlank() }.joinToString(" ")
        "- ${l.qty}× ${l.name}" + if (price.isNotBlank()) " ($price)" else ""
    }
}
