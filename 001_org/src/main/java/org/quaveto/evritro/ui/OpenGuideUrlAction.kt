package org.quaveto.evritro.ui

import org.quaveto.evritro.core.GuideEntry
import org.quaveto.evritro.core.openUrlConfirmed

/** Abre a URL da entrada via openUrlConfirmed. */
internal class OpenGuideUrlAction(
    private val entry: GuideEntry,
) : () -> Unit {
    /**
     * Reads entry.url when clicked, not when the action is built.
     */
    override fun invoke() { openUrlConfirmed(entry.url) }
}
