/*
 * Declares a string composition local whose default is an empty string.
 */
package org.quaveto.evritro.ui

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf

val LocalScrollScope: ProvidableCompositionLocal<String> = staticCompositionLocalOf { "" }
