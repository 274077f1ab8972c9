package org.quaveto.evritro.ui

/** Labels of the follower actions that are not in the string resources. */
object S {
    const val followerRequestApprove = "Approve"
    const val followerRevoke = "Revoke"
    const val followerCancelInvite = "Cancel invite"
}
