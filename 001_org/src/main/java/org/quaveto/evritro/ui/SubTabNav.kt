package org.quaveto.evritro.ui

/** Stav navigace podtabů předávaný do těla sekce. */
internal data class SubTabNav(
    val index: Int,
    val count: Int,
    val select: (Int) -> Unit,
)
