package org.quaveto.evritro.ui

import org.quaveto.evritro.core.ChatMsg

/** Message callback that ignores every message. */
private object BubbleIgnoreMsg : (ChatMsg) -> Nothing? {
    /**
     * Nothing? admits only null, so every message yields null.
     */
    override fun invoke(it: ChatMsg): Nothing? = null
}
