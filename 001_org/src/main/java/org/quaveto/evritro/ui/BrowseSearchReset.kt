package org.quaveto.evritro.ui

import androidx.compose.runtime.MutableState

import org.quaveto.evritro.vm.AppState

// Tapping an active search clears the query; otherwise the term becomes the query and is remembered.
fun browseSearchReset(
    active: Boolean, term: String, state: AppState, query: MutableState<String>
): () -> Unit = {
    query.value = if (active) "" else term
    if (!active) state.rememberSearch(term)
}
