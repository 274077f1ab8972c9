package org.quaveto.evritro.ui

import androidx.compose.runtime.MutableState
import org.quaveto.evritro.core.VideoClip
import org.quaveto.evritro.core.pickVideo
import org.quaveto.evritro.core.videoLooksErotic
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.profile_video_promo_only

/** Picks a video and appends it to [videos]. A clip that looks erotic is kept as promo-only,
 *  and the user gets a toast about it. */
suspend fun addPickedVideo(videos: MutableState<List<VideoClip>>) {
    // A cancelled pick (null) leaves the list untouched.
    val v = pickVideo() ?: return
    if (videoLooksErotic(v)) {
        // An erotic clip is never rejected. It is still added, only flagged promo-only.
        videos.value = videos.value + v.copy(promoOnly = true)
        AppToast.show(Res.string.profile_video_promo_only)
    } else {
        videos.value = videos.value + v
    }
}
