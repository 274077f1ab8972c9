/*
 * Calls translateText with the text given at construction each time it runs.
 */
package org.quaveto.evritro.ui

import org.quaveto.evritro.core.translateText

internal class TranslateTextAction(
    private val translatable: String,
) : () -> Unit {
    override fun invoke() {
        translateText(translatable)
    }
}
