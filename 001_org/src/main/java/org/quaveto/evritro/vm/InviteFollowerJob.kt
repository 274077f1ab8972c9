package org.quaveto.evritro.vm

import org.quaveto.evritro.core.isNewerVersion
import org.quaveto.evritro.ui.AppToast
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.follow_invite_sent
import evritro.shared.generated.resources.follow_old_version

/** Pozve uzel ke sledování, pokud to není vlastní uzel, není blokovaný ani už
 *  nesleduje a jeho verze aplikace je známá a aspoň 1.0.227. */
internal suspend fun AppState.inviteFollowerJob(node: String) {
    if (node == myNodeId || node in _blocked.value) return
    if (node in _followers.value) return
    val peerVer = peerAppVer(node)
    // An unknown version is refused the same way as one older than 1.0.227.
    if (peerVer == null || isNewerVersion("1.0.227", peerVer)) {
        println("follow: invite na ${node.take(10)} preskocen (verze ${peerVer ?: "neznámá"})")
        AppToast.show(Res.string.follow_old_version)
        return
    }
    // Recorded and persisted before sending, so the outgoing invite stays listed even if sending
    // fails.
    _followInvitesOut.value = _followInvitesOut.value + node
    persistFollow()
    sendFollowKind(node, "follow_invite")
    AppToast.show(Res.string.follow_invite_sent)
}
