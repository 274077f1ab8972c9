/*
 * Invokable that sends the captured post text to translateText when called.
 */
package org.quaveto.evritro.ui

import org.quaveto.evritro.core.translateText

// extracted lambda of PublicFeed
internal class TranslateAction(private val postText: String) : () -> Unit {
    override fun invoke() = run { translateText(postText) }

}
