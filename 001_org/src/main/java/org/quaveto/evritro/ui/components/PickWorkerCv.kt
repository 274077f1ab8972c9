package org.quaveto.evritro.ui.components

import androidx.compose.runtime.MutableState
import org.quaveto.evritro.core.WorkerCard
import org.quaveto.evritro.ui.AppToast
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.worker_cv_too_big

/** Stores the picked CV bytes + file name into the form; files over 2 MiB are rejected. */
suspend fun pickWorkerCv(picker: suspend () -> Pair<String, ByteArray>?, formState: MutableState<WorkerCard>) {
    // A null pick leaves the form unchanged.
    val picked = picker() ?: return
    // 2_097_152 bytes is 2 × 1024 × 1024, so a file of exactly 2 MiB is still accepted.
    if (picked.second.size > 2_097_152) {
        AppToast.error(Res.string.worker_cv_too_big); return
    }
    formState.value = formState.value.copy(cv = picked.second, cvName = picked.first)
}
