/*
 * Binds one code to onToggle, giving a no-argument callback that passes that code on.
 */
package org.quaveto.evritro.ui

internal class ToggleCodeAction(
    private val onToggle: (String) -> Unit,
    private val code: String,
) : () -> Unit {
    override fun invoke() = onToggle(code)
}
