/*
 * Renders a tappable card for a link, loading its preview through LinkPreviews and loading it
 * again whenever the shared version counter changes. Without a preview image, and unless
 * constantSize is set, the card collapses to a compact column of source and title. Otherwise it
 * becomes a 16:9 box holding the cropped image or a globe placeholder, with a blurred bar across
 * the bottom tinted by the image's dominant color. Every tap goes through open, which tries to
 * turn links PrehrajTo matches into a stream for StreamPlayback and sends other links, or failed
 * lookups, to the browser.
 */
package org.quaveto.evritro.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Language
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import dev.chrisbanes.haze.hazeEffect
import dev.chrisbanes.haze.hazeSource
import dev.chrisbanes.haze.rememberHazeState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch

import org.jetbrains.compose.ui.tooling.preview.Preview
import org.quaveto.evritro.core.LinkPreview
import org.quaveto.evritro.core.LinkPreviews
import org.quaveto.evritro.core.PrehrajTo
import org.quaveto.evritro.core.StreamPlayback
import org.quaveto.evritro.core.openUrl
import org.quaveto.evritro.core.urlHost
import org.quaveto.evritro.ui.preview.PsPreview
import org.quaveto.evritro.ui.rememberDominantColor
import org.quaveto.evritro.ui.theme.PsColors

/**
 * Width divided by height, so a fixed width of 320dp gives a height of 320 / (16/9) = 180dp.
 */
private const val CARD_ASPECT = 16f / 9f

private const val CARD_RADIUS_DP = 12

private const val PLACEHOLDER_ICON_DP = 56

private const val PLACEHOLDER_ICON_ALPHA = 0.25f

private const val TITLE_SP = 14

private const val TITLE_LINE_SP = 16

private const val BODY_SP = 9

private const val BODY_LINE_SP = 11

/**
 * Fractions of the card's measured height: on a 180dp card the bar is between 54dp and 81dp tall.
 */
private const val BAR_MIN_HEIGHT = 0.30f

private const val BAR_MAX_HEIGHT = 0.45f

private const val BAR_FADE_DP = 10

private const val BAR_TINT_MID_ALPHA = 0.55f

private const val BAR_TINT_ALPHA = 0.85f

@Composable fun LinkPreviewCard(
  url: String,
  modifier: Modifier = Modifier,
  fixedWidth: Dp? = null,
  constantSize: Boolean = false,
) {
  // Keyed on url, so a new url starts from null instead of briefly showing the previous link's
  // preview.
  val previewState = remember(url) { mutableStateOf<LinkPreview?>(null) }
  val previewVersion by LinkPreviews.version.collectAsState()
  // Restarts when url changes or LinkPreviews bumps its version, so a preview cached later still
  // reaches cards that are already on screen.
  LaunchedEffect(url, previewVersion) { previewState.value = LinkPreviews.load(url) }
  val preview = previewState.value
  // An empty byte array counts as no image, which selects the compact layout or the placeholder.
  val image = preview?.image?.takeIf(ByteArray::isNotEmpty)
  val dominant by rememberDominantColor(image, fallback = PsColors.surfaceDark)
  val haze = rememberHazeState()
  val favicon = preview?.favicon?.takeIf(ByteArray::isNotEmpty)
  val linkScope = rememberCoroutineScope()
  val resolvingState = remember { mutableStateOf(false) }
  val dismissKeyboard = rememberDismissKeyboard()
  // Prefers the preview's own url over the one passed in, so the shown host matches where the
  // preview points.
  val host = urlHost(preview?.url ?: url)
  // Reads previewState.value when tapped rather than when remembered, so a preview that loads
  // after this lambda was built still sets the target. resolvingState is remembered without keys
  // and keeps the same object.
  val onClick =
    remember(dismissKeyboard, linkScope, previewState, url) {
      fun() = open(dismissKeyboard, linkScope, resolvingState, previewState.value?.url ?: url)
    }
  val plainShape = RoundedCornerShape(CARD_RADIUS_DP.dp)
  val plainCard =
    (fixedWidth?.let { width -> modifier.width(width) } ?: modifier)
      .clip(plainShape)
      .background(PsColors.surfaceDark)
      .clickable(onClick = onClick)
      .padding(10.dp)
  // With no image and constantSize off, the card keeps its natural height and skips the 16:9 box,
  // haze and tint.
  if (image == null && !constantSize) {
    Column(modifier = plainCard) {
      LinkSource(favicon, host)
      LinkTitle(preview?.title ?: url)
    }
    return
  }
  // A fixed width sets both sides from CARD_ASPECT; otherwise the card fills the width and
  // aspectRatio derives the height.
  val sized =
    fixedWidth?.let { width -> modifier.width(width).height(width / CARD_ASPECT) }
      ?: modifier.fillMaxWidth().aspectRatio(CARD_ASPECT)
  val cardShape = RoundedCornerShape(CARD_RADIUS_DP.dp)
  BoxWithConstraints(
    modifier = sized.clip(cardShape).background(PsColors.surfaceDark).clickable(onClick = onClick)
  ) {
    // The image or placeholder is the haze source that the bottom bar blurs.
    if (image != null) {
      BytesImage(
        bytes = image,
        modifier = Modifier.fillMaxSize().hazeSource(haze),
        contentScale = ContentScale.Crop,
      )
    } else {
      Box(
        modifier =
          Modifier.fillMaxSize()
            .hazeSource(haze)
            .background(
              Brush.verticalGradient(
                colors = listOf(PsColors.surfaceDark, PsColors.surfaceDark.copy(alpha = 0.6f))
              )
            ),
        contentAlignment = Alignment.Center,
      ) {
        Icon(
          imageVector = Icons.Rounded.Language,
          contentDescription = null,
          modifier = Modifier.size(PLACEHOLDER_ICON_DP.dp),
          tint = Color.White.copy(alpha = PLACEHOLDER_ICON_ALPHA),
        )
      }
    }
    // Only the bottom corners are rounded, matching the card's lower edge.
    val barShape =
      RoundedCornerShape(
        topStart = 0.dp,
        topEnd = 0.dp,
        bottomEnd = CARD_RADIUS_DP.dp,
        bottomStart = CARD_RADIUS_DP.dp,
      )
    // maxHeight comes from BoxWithConstraints, so the bar's height limits scale with the card's
    // height.
    val bar =
      Modifier.align(Alignment.BottomCenter)
        .fillMaxWidth()
        .heightIn(min = maxHeight * BAR_MIN_HEIGHT, max = maxHeight * BAR_MAX_HEIGHT)
        .clip(barShape)
        .hazeEffect(haze)
        .background(
          Brush.verticalGradient(
            colors =
              listOf(
                Color.Transparent,
                dominant.copy(alpha = BAR_TINT_MID_ALPHA),
                dominant.copy(alpha = BAR_TINT_ALPHA),
              )
          )
        )
        .padding(start = 12.dp, top = 10.dp, end = 12.dp, bottom = 8.dp)
    Column(modifier = bar) {
      LinkTitle(previewState.value?.title ?: url)
      LinkSource(favicon, host)
    }
  }
}

/**
 * Draws nothing when both favicon and host are missing, so the layout gets no empty row.
 */
@Composable private fun LinkSource(favicon: ByteArray?, host: String?) {
  if (favicon == null && host == null) return
  Row(verticalAlignment = Alignment.CenterVertically) {
    if (favicon != null) {
      BytesImage(
        bytes = favicon,
        modifier = Modifier.size(14.dp).clip(RoundedCornerShape(3.dp)),
        contentScale = ContentScale.Fit,
      )
      Spacer(modifier = Modifier.width(6.dp))
    }
    if (host != null) {
      Text(
        text = host,
        color = Color.White,
        fontSize = BODY_SP.sp,
        lineHeight = BODY_LINE_SP.sp,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1,
      )
    }
  }
}

/**
 * Capped at two lines with an ellipsis, so a long title or raw url cannot grow the card.
 */
@Composable private fun LinkTitle(title: String) {
  Text(
    text = title,
    color = Color.White,
    fontSize = TITLE_SP.sp,
    fontWeight = FontWeight.Bold,
    lineHeight = TITLE_LINE_SP.sp,
    overflow = TextOverflow.Ellipsis,
    maxLines = 2,
  )
}

/**
 * Design-time preview in the PsPreview wrapper. At design time no preview data is expected, so it
 * shows the placeholder layout.
 */
@Preview @Composable private fun LinkPreviewCardPreview() = PsPreview { LinkPreviewCard("https://www.csfd.cz/film/123/") }

// prehraj.to pages are resolved to a direct stream first; everything else opens in the browser.
private fun open(
  dismissKeyboard: () -> Unit,
  linkScope: CoroutineScope,
  resolving: MutableState<Boolean>,
  target: String,
) {
  dismissKeyboard()
  when {
    // While one lookup is running, this card ignores further taps, including taps that would go
    // straight to the browser.
    PrehrajTo.matches(target) && !resolving.value -> {
      resolving.value = true
      linkScope.launch {
        // runCatching also catches the coroutine's CancellationException, so the resolving flag is
        // always cleared before the check below.
        val result = runCatching { PrehrajTo.videoUrl(target) }
        resolving.value = false
        // If linkScope was cancelled, for example because the card left composition, this throws
        // and stops before playback starts or the browser opens.
        ensureActive()
        // On success the stream url goes to StreamPlayback. On any failure the error is logged and
        // the page opens in the browser.
        result.getOrNull()?.let { stream -> StreamPlayback.url.value = stream }
          ?: run {
            val error = result.exceptionOrNull()
            println("prehraj.to: $target -> stream nenalezen (${error?.message}), jde do prohlížeče")
            openUrl(target)
          }
      }
    }
    // Links PrehrajTo does not match open straight away, unless a lookup started by this card is
    // still pending.
    !resolving.value -> openUrl(target)
  }
}
