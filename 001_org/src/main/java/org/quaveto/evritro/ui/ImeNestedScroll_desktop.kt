package org.quaveto.evritro.ui

import androidx.compose.ui.Modifier

// Desktop: no-op, modifier se vrací beze změny.
fun Modifier.imeNestedScroll(): Modifier = this
