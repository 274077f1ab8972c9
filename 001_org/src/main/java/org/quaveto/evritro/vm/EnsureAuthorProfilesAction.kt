/*
 * Suspending action calling ensureProfile for each missing id sequentially, in list order.
 */
package org.quaveto.evritro.vm

internal class EnsureAuthorProfilesAction(
    private val missing: List<String>,
    private val state: AppState,
) : suspend () -> Unit {
    override suspend fun invoke() {
        for (id in missing) state.ensureProfile(id)
    }
}
