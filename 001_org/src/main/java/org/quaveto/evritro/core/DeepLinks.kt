package org.quaveto.evritro.core

import kotlinx.coroutines.flow.MutableStateFlow

/**In-process deep-link queues: a producer sets a value, the UI observes and consumes it.*/
object DeepLinks {
    /**Fixed marker id for this node's own private timeline.*/
    const val PRIVATE_TL_GROUP = "private_timeline"

    /**Node id of a profile to open, e.g. from a evritro://profile/<id> link.*/
    val openProfile = MutableStateFlow<String?>(null)

    /**Node id of a chat to open, e.g. from a evritro://chat/<id> link.*/
    val openChat = MutableStateFlow<String?>(null)

    /**Like [openChat] but opens the chat in modal form.*/
    val openChatModal = MutableStateFlow<String?>(null)

    /**Like [openProfile] but opens the profile in modal form.*/
    val openProfileModal = MutableStateFlow<String?>(null)

    /**
     * A StateFlow skips a value equal to its current one, so a flag left true does not fire again
     * until it is reset to false.
     */
    val openMyProfile = MutableStateFlow(false)
    val openInterests = MutableStateFlow(false)
    val openLikes = MutableStateFlow(false)
    val openVisitors = MutableStateFlow(false)

    /**Id of a group message to open.*/
    val openGroupMsg = MutableStateFlow<String?>(null)

    /**Id of a job to open; see [JOB_LINK_FROM_LIKES].*/
    val openJob = MutableStateFlow<String?>(null)

    /**Id of a follow request to open.*/
    val openFollowReq = MutableStateFlow<String?>(null)

    /**Like [openProfile] but for the private profile.*/
    val openProfilePrivate = MutableStateFlow<String?>(null)

    /**A referral code taken from a ?ref= web link, see [referralCodeFromWebLink].*/
    val referralCode = MutableStateFlow<String?>(null)

    /**Web host prefix of invite/referral links.*/
    const val REFERRAL_WEB_HOST_PREFIX = "https://app-site.example"

    /**
     * Same one-shot flags as above; each stays set until the consumer clears it.
     */
    val openPublic = MutableStateFlow(false)
    val openPublicModal = MutableStateFlow(false)
    val openAlbums = MutableStateFlow(false)

    /**Subtab to select when the albums screen opens.*/
    val albumsSubtab = MutableStateFlow<Int?>(null)

    /**
     * Setting an id or payload equal to the one still held emits nothing, so consumers clear these
     * after use.
     */
    val shareToPublic = MutableStateFlow<SharedToPublic?>(null)
    val shareToPrivate = MutableStateFlow(false)
    /**Target chat id (or [PRIVATE_TL_GROUP]) paired with the shared content to prefill it with.*/
    val chatPrefill = MutableStateFlow<Pair<String, SharedToPublic>?>(null)
    /**Content handed to the app from another app's share sheet.*/
    val shareIncoming = MutableStateFlow<SharedToPublic?>(null)
    /**Whether the app was launched via a share.*/
    val launchedViaShare = MutableStateFlow(false)

    val galleryArchiveMissing = MutableStateFlow(false)

    /**Pending call target to start.*/
    val startCall = MutableStateFlow<String?>(null)
}
