package org.quaveto.evritro.core

/**
 * Currency with its ISO code.
 */
enum class TaxiCurrency(val code: String) {
    EUR("EUR"),
    CZK("CZK"),
    USD("USD");

    /**
     * Country match ignores case; unknown or empty codes fall back to EUR.
     */
    companion object {
        /** Default by country: CZ→CZK, US→USD, else EUR. */
        fun defaultFor(country: String): TaxiCurrency = when (country.uppercase()) {
            "CZ" -> CZK
            "US" -> USD
            else -> EUR
        }
    }
}
