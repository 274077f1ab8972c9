/*
 * Keeps up to ten recent search terms, newest first, and stores them as newline-joined text.
 */
package org.quaveto.evritro.vm

suspend fun AppState.rememberSearch(term: String) {
    val trimmed = term.trim(); if (trimmed.isEmpty()) return
    // A repeated term, in any letter case, moves to the front instead of appearing twice.
    val next = (listOf(trimmed) + _recentSearches.value.filterNot { it.equals(trimmed, ignoreCase = true) }).take(10)
    _recentSearches.value = next
    dbManager.putValue("recent_searches", next.joinToString("\n"))
}
