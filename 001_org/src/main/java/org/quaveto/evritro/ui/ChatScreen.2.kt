package org.quaveto.evritro.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.ClipboardManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.quaveto.evritro.core.Album
import org.quaveto.evritro.core.ChatMsg
import org.quaveto.evritro.core.JobPost
import org.quaveto.evritro.core.Photo
import org.quaveto.evritro.core.PickedFile
import org.quaveto.evritro.core.Profile
import org.quaveto.evritro.core.TaxiRide
import org.quaveto.evritro.core.VideoClip
import org.quaveto.evritro.core.WorkerCard
import org.quaveto.evritro.core.translateText
import org.quaveto.evritro.ui.components.DraftAttachment
import org.quaveto.evritro.vm.AppState

private suspend fun attachPhoto(
    state: AppState,
    p: Photo,
    attached: MutableState<DraftAttachment?>,
) {
    // Each attach builds a new DraftAttachment, so the draft holds at most one photo, video or
    // album at a time.
    attached.value = DraftAttachment(photo = state.attachPhoto(p))
}

private suspend fun attachVideo(
    state: AppState,
    v: VideoClip,
    attached: MutableState<DraftAttachment?>,
) {
    attached.value = DraftAttachment(video = state.attachVideo(v))
}

private suspend fun attachFile(
    state: AppState,
    peer: String,
    f: PickedFile,
) { state.sendFile(peer, f.name, f.mime, f.bytes) }

private fun setShowSubs(
    state: MutableState<Boolean>,
    compose: Boolean,
) {
    state.value = compose
}

private fun mapRideOf(state: MutableState<TaxiRide?>): TaxiRide? {
    val compose = state.value
    return compose
}

private fun setMapRide(
    state: MutableState<TaxiRide?>,
    compose: TaxiRide?,
) {
    state.value = compose
}

/** Hides the keyboard when the chat leaves the composition. */
private fun chatDisposeEffect(
    dismissKeyboard: () -> Unit,
    state: AppState,
    scope: DisposableEffectScope,
): DisposableEffectResult = scope.onDispose {
    dismissKeyboard()
}

private fun bizNameOf(state: State<String?>): String? {
    val compose = state.value
    return compose
}

private fun meOf(state: State<Profile?>): Profile? {
    val compose = state.value
    return compose
}

private fun hasMoreOf(state: State<Boolean>): Boolean {
    val compose = state.value
    return compose
}

private fun scrolledPeerOf(state: MutableState<String?>): String? {
    val compose = state.value
    return compose
}

private fun setScrolledPeer(
    state: MutableState<String?>,
    compose: String?,
) {
    state.value = compose
}

private fun phraseHistoryOf(state: State<List<String?>>): List<String?> {
    val compose = state.value
    return compose
}

/** Lists the messages oldest-last, keyed by their public id. */
private fun messageItems(
    messages: List<ChatMsg>,
    state: AppState,
    node: String,
    peerName: String,
    onOpenPeerProfile: () -> Unit,
    peer: String,
    orderCancelText: String,
    orderPaidText: String,
    orderDoneText: String,
    orderClaimText: String,
    orderTotalText: String,
    deliveryOrderF: MutableState<DeliveryOrder?>,
    onOpenCart: (String) -> Unit,
    onOpenProfile: (String) -> Unit,
    replyTargetF: MutableState<ChatMsg?>,
    reactTargetF: MutableState<ChatMsg?>,
    clipboard: ClipboardManager,
    copiedBubbleF: MutableState<String?>,
    myProfileF: State<Profile?>,
    profilesF: State<Map<String, Profile>>,
    chatNowF: State<Long>,
    taxiHistoryF: State<List<TaxiRide>>,
    mapRideF: MutableState<TaxiRide?>,
    canCall: Boolean,
    saveContact: (Profile) -> Unit,
    msgStatusF: State<Map<String, String>>,
    chatScope: CoroutineScope,
    vipViewerF: State<Boolean>,
    seenAlbumsF: State<Set<String>>,
    askBoltPickupF: MutableState<TaxiRide?>,
    listState: LazyListState,
    reactionsF: State<Map<String, String>>,
    cancelledVideoInvitesF: State<Set<String>>,
    viewerMediaIdF: MutableState<String?>,
    viewerAlbumF: MutableState<Album?>,
    deletedHereF: MutableState<Set<String>>,
    draftF: MutableState<String>,
    lazyListScope: LazyListScope,
) {
    // Each item is keyed by publicUuid so its state follows the message when new ones arrive, and
    // Compose lazy lists throw on duplicate keys, so two messages must never share one. The
    // reversed list only sets display order; every item still receives the unreversed `messages`.
    lazyListScope.items(
        messages.reversed(),
        key = { it.publicUuid },
    ) { msg ->
        messageItemContent(
            msg,
            state,
            node,
            peerName,
            messages,
            onOpenPeerProfile,
            peer,
            orderCancelText,
            orderPaidText,
            orderDoneText,
            orderClaimText,
            orderTotalText,
            deliveryOrderF,
            onOpenCart,
            onOpenProfile,
            replyTargetF,
            reactTargetF,
            clipboard,
            copiedBubbleF,
            myProfileF,
            profilesF,
            chatNowF,
            taxiHistoryF,
            mapRideF,
            canCall,
            saveContact,
            msgStatusF,
            chatScope,
            vipViewerF,
            seenAlbumsF,
            askBoltPickupF,
            listState,
            reactionsF,
            cancelledVideoInvitesF,
            viewerMediaIdF,
            viewerAlbumF,
            deletedHereF,
            draftF,
        )
    }
}

/** True if `m` carries a job for the same post and slot as `job`. */
private fun sameSlot(job: JobPost, m: ChatMsg): Boolean =
    m.job?.postId == job.postId && m.job?.slot == job.slot

private fun myCardOf(state: State<WorkerCard?>): WorkerCard? {
    val compose = state.value
    return compose
}

/** Puts a picked phrase into the draft and closes the phrase list. */
private fun pickPhrase(
    phrase: String,
    draft: MutableState<String>,
    showPhrases: MutableState<Boolean>,
) {
    setDraft(draft, phrase)
    setShowPhrases(showPhrases, false)
}

private fun interestsOutOf(state: State<Set<String?>>): Set<String?> {
    val compose = state.value
    return compose
}

private fun myCardOfPanel(state: State<WorkerCard?>): WorkerCard? {
    val compose = state.value
    return compose
}

// Slide offsets: the panel moves by its full height.
private fun enterOffset(height: Int): Int = height

private fun exitOffset(height: Int): Int = height

private fun onAttachmentChange(
    attached: MutableState<DraftAttachment?>,
    attachment: DraftAttachment?,
) {
    setAttached(attached, attachment)
}

private fun translateDraft(peerLang: String, draft: MutableState<String>) {
    translateText(draftTextOf(draft), peerLang)
}

/** Stores the edited draft, capitalising a lowercase first letter. */
private fun onDraftChange(draft: MutableState<String>, new: String) {
    // Only the first character changes, so "hello world" becomes "Hello world". An empty string or
    // one starting with a digit, symbol or capital is stored unchanged.
    setDraft(
        draft,
        if (new.isNotEmpty() && new[0].isLowerCase()) "${new[0].uppercaseChar()}${new.substring(1)}" else new,
    )
}

/** Sends the draft text and attachment, then clears the composer and refocuses it. */
private fun sendDraft(
    state: AppState,
    peer: String,
    rowScope: RowScope,
    attached: MutableState<DraftAttachment?>,
    draft: MutableState<String>,
    replyTarget: MutableState<ChatMsg?>,
    composerFocus: FocusRequester,
) {
    val att = attachedOf(attached)
    // Whitespace-only text with no attachment sends nothing and leaves the composer as it is.
    if (draftTextOf(draft).isNotBlank() || att != null) {
        // Only plain, non-reply texts feed the phrase history.
        draftTextOf(draft)
            .takeIf { it.isNotBlank() && replyTargetOf(replyTarget) == null }
            ?.let { state.recordSentPhrase(it) }
        // The reply target is read here, before it is cleared below, so the sent message keeps its
        // reply link. Blank text goes as null, so an attachment-only send has no caption.
        state.send(
            peer,
            draftTextOf(draft).takeIf { it.isNotBlank() },
            att?.photo,
            att?.video,
            att?.album,
            replyTargetOf(replyTarget),
        )
        setDraft(draft, "")
        setAttached(attached, null)
        setReplyTarget(replyTarget, null)
        // requestFocus throws if the requester is not attached to a composable, so runCatching
        // keeps a completed send from failing when the composer is not on screen.
        rowScope.runCatching { composerFocus.requestFocus() }
    }
}

private fun onPickPhoto(
    pickScope: CoroutineScope,
    state: AppState,
    attached: MutableState<DraftAttachment?>,
    showMedia: MutableState<Boolean>,
    composerFocus: FocusRequester,
    photo: Photo,
) {
    // The attachment is set only after attachPhoto returns, while the media panel closes at once,
    // so the draft may show no attachment for a moment. If two picks overlap, whichever finishes
    // last replaces the other.
    pickScope.launch { attachPhoto(state, photo, attached) }
    setShowMedia(showMedia, false)
    runCatching { composerFocus.requestFocus() }
}

private fun onPickVideo(
    pickScope: CoroutineScope,
    state: AppState,
    attached: MutableState<DraftAttachment?>,
    showMedia: MutableState<Boolean>,
    composerFocus: FocusRequester,
    video: VideoClip,
) {
    // Same timing as the photo pick: the attachment appears only once attachVideo returns.
    pickScope.launch { attachVideo(state, video, attached) }
    setShowMedia(showMedia, false)
    runCatching { composerFocus.requestFocus() }
}

private fun onPickAlbum(
    attached: MutableState<DraftAttachment?>,
    showMedia: MutableState<Boolean>,
    composerFocus: FocusRequester,
    album: Album,
) {
    // An album needs no prior call to AppState, so it is attached at once and replaces any photo
    // or video.
    setAttached(attached, DraftAttachment(album = album))
    setShowMedia(showMedia, false)
    runCatching { composerFocus.requestFocus() }
}

private fun onPickFile(
    pickScope: CoroutineScope,
    showMedia: MutableState<Boolean>,
    state: AppState,
    peer: String,
    file: PickedFile,
) {
    setShowMedia(showMedia, false)
    // A file never enters the draft. It is sent straight to the peer, without the draft text or
    // the reply target.
    pickScope.launch { attachFile(state, peer, file) }
}

/** Likes are stored as "peer|mediaId". */
private fun isMediaLiked(peer: String, likedMedia: State<Set<String>>, id: String): Boolean =
    likedMediaOf(likedMedia).contains("$peer|$id")

private fun toggleMediaLike(state: AppState, peer: String, id: String) {
    state.toggleMediaLike(peer, id)
}
