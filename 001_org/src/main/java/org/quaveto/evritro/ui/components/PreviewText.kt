/*
 * Turns a chat message into a short preview string: the message kind picks a fixed label, a field
 * decoded from the message text, or the text itself. Fixed wording comes from a PreviewLabels
 * value. PreviewLabels is filled from the same ten string resources either inside composition
 * through rememberPreviewLabels or from suspend code through previewLabels. This keeps previewText
 * itself a plain function.
 */
package org.quaveto.evritro.ui.components

import androidx.compose.runtime.Composable
import org.jetbrains.compose.resources.getString
import org.jetbrains.compose.resources.stringResource
import org.quaveto.evritro.core.ChatMsg
import org.quaveto.evritro.core.FilePayload
import org.quaveto.evritro.core.ReplyPayload
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.addr_grant_preview
import evritro.shared.generated.resources.addr_request_preview
import evritro.shared.generated.resources.album_grant_preview
import evritro.shared.generated.resources.album_request_preview
import evritro.shared.generated.resources.call_record
import evritro.shared.generated.resources.call_unanswered
import evritro.shared.generated.resources.group_invite_preview
import evritro.shared.generated.resources.missed_call
import evritro.shared.generated.resources.photo_message
import evritro.shared.generated.resources.spam_alert

/**
 * Kinds not matched below fall back to the raw text, or to an empty string when the text is null.
 */
fun previewText(msg: ChatMsg, labels: PreviewLabels): String {
    // Takes the text after the first newline, or the whole text if it has no newline. For text
    // whose second line is Holiday, an album_request preview reads the label, a space, then
    // Holiday in quotes. Null text gives an empty name.
    val albumName = msg.text?.substringAfter("\n").orEmpty()
    return when (msg.kind) {
        // A message with no kind shows its text, and shows the photo label only when the text is
        // null too.
        null -> msg.text ?: labels.photo
        "call" -> labels.callRecord
        "missed_call" -> labels.missedCall
        "call_unanswered" -> labels.callUnanswered
        "file" -> FilePayload.decode(msg.text)?.name.orEmpty()
        "reply" -> {
            // A missing payload or missing t gives an empty preview rather than the raw text; file
            // messages that fail to decode do the same.
            val payload: ReplyPayload? = replyPayloadOf(msg)
            payload?.t.orEmpty()
        }
        "album_request" -> labels.albumRequest + " \"" + albumName + "\""
        "album_grant" -> labels.albumGrant + " \"" + albumName + "\""
        "address_request" -> labels.addressRequest
        "address_grant" -> labels.addressGrant
        "group_invite" -> labels.groupInvite
        "spam_arbiter" -> labels.spamAlert
        else -> msg.text.orEmpty()
    }
}

/**
 * Reads every label with stringResource, so it can only be called from a composable.
 */
@Composable
fun rememberPreviewLabels(): PreviewLabels = PreviewLabels(
    albumRequest = stringResource(Res.string.album_request_preview),
    albumGrant = stringResource(Res.string.album_grant_preview),
    missedCall = stringResource(Res.string.missed_call),
    callRecord = stringResource(Res.string.call_record),
    callUnanswered = stringResource(Res.string.call_unanswered),
    addressRequest = stringResource(Res.string.addr_request_preview),
    addressGrant = stringResource(Res.string.addr_grant_preview),
    groupInvite = stringResource(Res.string.group_invite_preview),
    spamAlert = stringResource(Res.string.spam_alert),
    photo = stringResource(Res.string.photo_message),
)

/**
 * Non-composable counterpart; getString suspends while loading each resource, one after another.
 */
suspend fun previewLabels(): PreviewLabels = PreviewLabels(
    albumRequest = getString(Res.string.album_request_preview),
    albumGrant = getString(Res.string.album_grant_preview),
    missedCall = getString(Res.string.missed_call),
    callRecord = getString(Res.string.call_record),
    callUnanswered = getString(Res.string.call_unanswered),
    addressRequest = getString(Res.string.addr_request_preview),
    addressGrant = getString(Res.string.addr_grant_preview),
    groupInvite = getString(Res.string.group_invite_preview),
    spamAlert = getString(Res.string.spam_alert),
    photo = getString(Res.string.photo_message),
)
