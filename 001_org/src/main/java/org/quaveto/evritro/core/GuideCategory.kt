/*
 * Pairs each guide category with a code string and a search query string.
 */
package org.quaveto.evritro.core

enum class GuideCategory(val code: String, val query: String) {
    HOTELS("hotels", "hotel"),
    RESTAURANTS("restaurants", "restaurant"),
    CLUBS("clubs", "club"),
    PARTY("party", "party"),
    WELLNESS("wellness", "wellness spa"),
    ART("art", "art gallery"),
    PRIVATES("privates", "privat club erotic club");

    /**
     * Any code that matches no entry falls back to HOTELS, so of("bars") returns HOTELS rather
     * than null.
     */
    companion object { fun of(code: String) = entries.find { it.code == code } ?: HOTELS }
}
