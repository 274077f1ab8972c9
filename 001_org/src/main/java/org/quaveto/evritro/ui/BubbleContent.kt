/*
 * Renders the body of one chat bubble as a vertical stack: an optional quote chip, then image,
 * video and album tiles, a link preview, text, a timestamp and, for incoming messages, phone
 * action chips. Media bytes come from the message when they are present. Otherwise they are
 * fetched through the optional suspend loaders and held in remembered state keyed by the media id.
 * When a reply payload exists, its text replaces the message text as the source for the link, the
 * phone number and the visible text. Click callbacks are forwarded unchanged, and the only state
 * is local Compose state.
 */
package org.quaveto.evritro.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Call
import androidx.compose.material.icons.rounded.Lock
import androidx.compose.material.icons.rounded.PersonAddAlt1
import androidx.compose.material.icons.rounded.PhotoLibrary
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import org.jetbrains.compose.resources.stringResource
import org.jetbrains.compose.ui.tooling.preview.Preview
import org.quaveto.evritro.core.Album
import org.quaveto.evritro.core.ChatMsg
import org.quaveto.evritro.core.Photo
import org.quaveto.evritro.core.VideoClip
import org.quaveto.evritro.core.brandEvritro
import org.quaveto.evritro.core.firstPhone
import org.quaveto.evritro.core.firstUrl
import org.quaveto.evritro.ui.components.BytesImage
import org.quaveto.evritro.ui.components.LinkPreviewCard
import org.quaveto.evritro.ui.components.replyPayloadOf
import org.quaveto.evritro.ui.components.textIsJustUrl
import org.quaveto.evritro.ui.preview.PsPreview
import org.quaveto.evritro.ui.theme.PsColors
import org.quaveto.evritro.vm.MsgStatus
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.album_locked
import evritro.shared.generated.resources.phone_call
import evritro.shared.generated.resources.phone_save

/**
 * Содержимое одного чат-пузыря — реплай/фото/видео/альбом/текст/время/телефон.
 */
@Composable
fun BubbleContent(
    msg: ChatMsg,
    onImageClick: (Photo) -> Unit,
    onVideoClick: (VideoClip) -> Unit,
    onAlbumClick: (Album) -> Unit,
    albumLocked: (Album) -> Boolean,
    mine: Boolean,
    status: MsgStatus?,
    onDialPhone: ((String) -> Unit)? = null,
    onSavePhone: ((String) -> Unit)? = null,
    onQuoteClick: ((String) -> Unit)? = null,
    textColor: Color = Color.Black,
    loadImageBytes: (suspend (String) -> ByteArray?)? = null,
    loadVideoThumbs: (suspend (String) -> List<ByteArray>?)? = null,
) {
    // The reply payload decides three things: the column width mode, whether the quote chip
    // appears, and which text is scanned further down.
    val replyPl = replyPayloadOf(msg)
    // с цитатой колонка берёт ширину самого широкого ребёнка, иначе обычная
    Column(
        modifier = if (replyPl != null) Modifier.width(IntrinsicSize.Max) else Modifier,
        verticalArrangement = Arrangement.spacedBy(2.dp),
    ) {
        // The chip is darker on other people's messages (alpha 0.22 against 0.12 on mine). It is
        // clickable only when onQuoteClick is given, and the click passes replyPl.to.
        if (replyPl != null) {
            // чип цитаты; по клику — переход к цитируемому сообщению
            Row(modifier = Modifier
                .fillMaxWidth()
                .widthIn(max = 230.dp)
                .clip(RoundedCornerShape(8.dp))
                .background(Color.Black.copy(alpha = if (mine) 0.12f else 0.22f))
                .then(
                    if (onQuoteClick != null) Modifier.clickable { onQuoteClick(replyPl.to) }
                    else Modifier
                ),
                verticalAlignment = Alignment.CenterVertically) {
                // The quote is cut to two lines with an ellipsis, inside a row capped at 230dp.
                Text(text = replyPl.q,
                    color = Color.Black.copy(alpha = 0.65f), fontSize = 12.sp,
                    maxLines = 2, overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.padding(horizontal = 8.dp, vertical = 5.dp),
                )
            }
        }
        msg.image?.let { ph ->
            var bytes by remember(ph.id) { mutableStateOf(ph.bytes.takeIf { it.isNotEmpty() }) }
            // This effect is keyed by the photo id, so it runs once per photo. It fetches only
            // when the inline bytes were empty. If the loader is null, bytes stay null and
            // BytesImage receives null.
            LaunchedEffect(ph.id) {
                if (bytes == null) bytes = loadImageBytes?.invoke(ph.id)
            }
            // The image is a fixed 140dp square, cropped, and the click passes the whole Photo.
            BytesImage(bytes,
                Modifier.size(140.dp).clip(RoundedCornerShape(8.dp)).clickable { onImageClick(ph) },
                ContentScale.Crop)
        }
        msg.video?.let { v ->
            var frame by remember(v.id) { mutableStateOf(0) }
            var frames by remember(v.id) { mutableStateOf(v.thumbFrames) }
            // An empty frame list is first filled from the loader, and a null result becomes an
            // empty list. The effect then advances the frame every 600ms while there are at least
            // two frames, for example 0, 1, 2, 0 with three frames. With zero or one frame the
            // loop never starts. Changing v.id cancels and restarts the effect.
            LaunchedEffect(v.id) {
                if (frames.isEmpty()) {
                    frames = loadVideoThumbs?.invoke(v.id).orEmpty()
                }
                while (frames.size > 1) {
                    delay(600)
                    frame = (frame + 1) % frames.size
                }
            }
            Box(modifier = Modifier.size(140.dp).clip(RoundedCornerShape(8.dp))
                .background(Color.Black).clickable { onVideoClick(v) },
                contentAlignment = Alignment.Center,
            ) {
                // getOrNull turns an empty frame list into a null image instead of throwing. The
                // play icon is always drawn on top.
                BytesImage(frames.getOrNull(frame), Modifier.fillMaxSize(), ContentScale.Crop)
                Icon(Icons.Rounded.PlayArrow, null, tint = Color.White, modifier = Modifier.size(44.dp))
            }
        }
        msg.album?.let { alb ->
            val locked = albumLocked(alb)
            // The cover is the first photo, and the remember key resets the cached bytes whenever
            // the cover id changes.
            val coverPhotoId = alb.photos.firstOrNull()?.id
            var albumBytes by remember(coverPhotoId) { mutableStateOf(alb.photos.firstOrNull()?.bytes?.takeIf { it.isNotEmpty() }) }
            LaunchedEffect(coverPhotoId) {
                // Nothing is fetched for an album without photos or when the bytes are already
                // known.
                if (albumBytes == null && coverPhotoId != null) {
                    albumBytes = loadImageBytes?.invoke(coverPhotoId)
                }
            }
            // When there are no photo bytes, the first frame of the first video is used, and the
            // result may still be null. For example, an album of videos only shows a video
            // thumbnail.
            val preview = albumBytes
                ?: alb.videos.firstOrNull()?.thumbFrames?.firstOrNull()
            // A locked album ignores taps, so onAlbumClick fires only for unlocked albums.
            Box(modifier = Modifier.size(140.dp).clip(RoundedCornerShape(8.dp))
                .background(Color.Black)
                .clickable(enabled = !locked) { onAlbumClick(alb) },
                contentAlignment = Alignment.Center,
            ) {
                // When locked, the preview is not drawn at all, so its bytes never show. The lock
                // icon and text take its place.
                if (!locked) {
                    BytesImage(preview, Modifier.fillMaxSize(), ContentScale.Crop)
                }
                if (locked){
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Icon(Icons.Rounded.Lock, null, tint = Color.Gray, modifier = Modifier.size(32.dp))
                        Text(stringResource(Res.string.album_locked), color = Color.Gray, fontSize = 11.sp, textAlign = TextAlign.Center)
                    }                }
                // The caption bar appears whether or not the album is locked.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .align(Alignment.BottomCenter)
                        .background(Color.Black.copy(alpha = 0.55f))
                        .padding(horizontal = 6.dp, vertical = 3.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Icon(Icons.Rounded.PhotoLibrary, null, tint = Color.White, modifier = Modifier.size(14.dp))
                    Spacer(Modifier.width(4.dp))
                    Text(alb.name, color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold,
                        maxLines = 1, overflow = TextOverflow.Ellipsis,
                        modifier = Modifier.weight(1f))
                    // The count is photos plus videos, so 3 photos and 2 videos show "5".
                    Text("${alb.photos.size + alb.videos.size}", color = PsColors.TextMuted, fontSize = 11.sp)
                }
            }
        }
        // при реплае тело берём из payload, иначе текст сообщения; по нему же ищем ссылку и телефон
        val scanText = replyPl?.t ?: msg.text
        // превью первой ссылки в тексте
        firstUrl(scanText)?.let { u -> LinkPreviewCard(url = u, fixedWidth = 230.dp) }

        // текст без хвостовых пробелов; пустой или состоящий только из ссылки не показываем
        scanText?.trimEnd()?.takeIf { it.isNotEmpty() && !textIsJustUrl(it) }?.let(::brandEvritro)?.let {
            // Only trimmed, non-empty text that is more than a bare URL reaches here, after
            // brandEvritro has processed it.
            Text(text = it, color = textColor)
        }
        // The timestamp is added in every case and aligned to the end, even for bubbles with media
        // only.
        TimeStamp(msg.ts, mine, status, Modifier.align(Alignment.End), textColor)
        // не для моих: под пузырём «позвонить»/«+ сохранить» на первый распознанный номер
        if (!mine && onDialPhone != null && onSavePhone != null) {
            // The number is taken from scanText, so in a reply it comes from the payload text, not
            // msg.text. Both callbacks must be non-null for the chips to appear, and both receive
            // the same string.
            firstPhone(scanText)?.let { phone ->
                Row(
                    modifier = Modifier.padding(top = 2.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    PhoneActionChip(Icons.Rounded.Call, stringResource(Res.string.phone_call)) { onDialPhone(phone) }
                    PhoneActionChip(Icons.Rounded.PersonAddAlt1, stringResource(Res.string.phone_save)) { onSavePhone(phone) }
                }
            }
        }
    }
}

@Preview
@Composable
private fun BubbleContentPreview() = PsPreview {
}
