/*
 * Holds one app-wide toast as two flows. Both show and error set the error flag before the
 * message, so the flag is already current when the message changes.
 */
package org.quaveto.evritro.ui

import kotlinx.coroutines.flow.MutableStateFlow
import org.jetbrains.compose.resources.StringResource

object AppToast {
    val message = MutableStateFlow<StringResource?>(null)
    val isError = MutableStateFlow(false)

    fun show(res: StringResource) {
        isError.value = false
        message.value = res
    }

    fun error(res: StringResource) {
        isError.value = true
        message.value = res
    }
}
