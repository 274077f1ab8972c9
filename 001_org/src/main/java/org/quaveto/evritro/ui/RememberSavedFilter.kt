package org.quaveto.evritro.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf

/**
 * mémoire de filtres : le filtre mémorisé sous [name] est restauré,
 * puis réécrit quand la composition est quittée.
 * @param name identifiant de sauvegarde
 * @return le MutableState du filtre, pré-rempli avec la valeur mémorisée
 */
@Composable
fun rememberSavedFilter(name: String): MutableState<String> {
    // Keyed on name, so a new name rereads memory and starts a fresh state.
    val state = remember(name) { mutableStateOf(FilterMemory.read(name)) }
    // The value is saved only on dispose, not on each edit; a name change saves the last value
    // under the old name.
    DisposableEffect(name, state) {
        onDispose { FilterMemory.write(name, state.value) }
    }
    return state
}
