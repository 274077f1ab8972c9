/*
 * Starts a call to a node, passing true and the job title.
 */
package org.quaveto.evritro.ui

import org.quaveto.evritro.core.JobPost
import org.quaveto.evritro.vm.AppState

internal class StartJobCallAction(
    private val state: AppState,
    private val node: String,
    private val job: JobPost,
) : () -> Unit {

    override fun invoke() {
        state.startCall(node, true, job.title)
    }
}
