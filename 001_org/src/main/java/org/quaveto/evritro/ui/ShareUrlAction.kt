/*
 * Click handler that hands its url to shareText.
 */
package org.quaveto.evritro.ui

import org.quaveto.evritro.core.shareText

class ShareUrlAction(
    private val url: String,
) : () -> Unit {
    override fun invoke() {
        shareText(url)
    }
}
