/*
 * Handles each value of the open-job deep-link flow. It finds the matching job post, switches the
 * sub-tab by job kind, opens the post in detail, then clears DeepLinks.openJob. A null value
 * returns early and clears nothing.
 */
package org.quaveto.evritro.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import kotlinx.coroutines.flow.FlowCollector

import org.quaveto.evritro.core.ChatMsg
import org.quaveto.evritro.core.DeepLinks
import org.quaveto.evritro.core.JOB_SERVICE_KINDS
import org.quaveto.evritro.vm.AppState
import org.quaveto.evritro.vm.postById

internal class DeepLinkCollector(
    private val state: AppState,
    private val posts: State<List<ChatMsg>>,
    private val onSub: (Int) -> Unit,
    private val detailFromLike: MutableState<Boolean>,
    private val detail: MutableState<ChatMsg?>
) : FlowCollector<String?> {

    override suspend fun emit(
        value: String?
    ) {
        value ?: return
        // A "|likes" suffix marks links opened from the likes list.
        val fromLike = value.endsWith("|likes")
        // For example, "abc|likes" gives id "abc" with fromLike true, while "abc" gives the same
        // id with fromLike false.
        val id = value.removeSuffix("|likes")
        // Loaded posts are searched first and must carry a job; postById is asked only when none
        // matches.
        val msg = posts.value.firstOrNull { msg ->
            msg.publicUuid == id && msg.job != null
        } ?: state.postById(id)

        // A missing post, or one without a job, changes no UI state, but the link is still cleared
        // below.
        msg?.job?.let { job ->
            if (job.kind in JOB_SERVICE_KINDS) {
                onSub(1)
            } else {
                onSub(0)
            }
            detailFromLike.value = fromLike
            detail.value = msg
        }
        DeepLinks.openJob.value = null
    }
}
