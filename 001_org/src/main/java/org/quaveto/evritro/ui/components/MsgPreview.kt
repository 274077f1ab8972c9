package org.quaveto.evritro.ui.components

import androidx.compose.runtime.Composable
import kotlinx.serialization.json.Json
import org.jetbrains.compose.resources.stringResource
import org.quaveto.evritro.core.brandEvritro
import org.quaveto.evritro.core.ChatMsg
import org.quaveto.evritro.core.ReplyPayload
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.album_label
import evritro.shared.generated.resources.photo_message
import evritro.shared.generated.resources.video_label

// one-line preview of a message body, branded.
@Composable
fun msgPreviewText(msg: ChatMsg): String = brandEvritro(
    previewText(
        msg,
        rememberPreviewLabels(),
    ),
)

// the text a message would put on the clipboard: a reply copies only its quoted body (not the
// json envelope), anything else copies the raw text. null when there's nothing to copy.
fun copyTextOf(msg: ChatMsg): String? {
    // the quoted body wins; a reply that fails to decode copies its raw json text instead.
    val body = replyPayloadOf(msg)?.t ?: msg.text ?: return null
    // trims trailing whitespace, so "hi \n" copies "hi" and a blank body copies nothing.
    return body.trimEnd().ifBlank { null }
}

private val replyJson = Json { ignoreUnknownKeys = true }

// decode the JSON reply blob back into its payload, or null if this isn't a reply.
fun replyPayloadOf(msg: ChatMsg): ReplyPayload? {
    if (msg.kind != "reply") return null

    // malformed json, or null text, yields null instead of throwing.
    return runCatching {
        replyJson.decodeFromString(
            ReplyPayload.serializer(),
            msg.text ?: "",
        )
    }.getOrNull()
}

@Composable
fun replyPreview(msg: ChatMsg): String = replyPayloadOf(msg)?.t
    ?: msg.text?.takeIf { it.isNotBlank() }
    ?: when {
        // video is checked before album, so a message with both gets the video label.
        msg.video != null -> stringResource(Res.string.video_label)
        msg.album != null -> stringResource(Res.string.album_label)
        else -> stringResource(Res.string.photo_message)
    }
