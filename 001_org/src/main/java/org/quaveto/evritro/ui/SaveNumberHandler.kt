/*
 * Passes a number straight to the injected save callback, unchanged.
 */
package org.quaveto.evritro.ui

internal class SaveNumberHandler(
    private val save: (String) -> Unit,
) : (String) -> Unit {
    override fun invoke(n: String) {
        save(n)
    }
}
