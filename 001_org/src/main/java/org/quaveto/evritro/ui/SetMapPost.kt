/*
 * Callback that puts the captured chat post into the map-post state when invoked.
 */
package org.quaveto.evritro.ui

import androidx.compose.runtime.MutableState
import org.quaveto.evritro.core.ChatMsg

internal class SetMapPost(
    val mapPost: MutableState<ChatMsg?>,
    val post: ChatMsg,
) : () -> Unit {
    override fun invoke() {
        mapPost.value = post
    }
}
