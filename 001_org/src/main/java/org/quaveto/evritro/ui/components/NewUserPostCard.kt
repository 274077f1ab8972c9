/*
 * Draws a 16:9 clickable card for a new user's post. A cropped photo, or a centered person icon in
 * its place, fills the card, and a flame icon in the top-left corner pulses between white and a
 * badge color. A frosted bar along the bottom shows the name and up to three detail lines. The
 * photo layer and the bar share one haze state: the photo is the haze source and the bar applies
 * the effect, so the bar blurs whatever lies behind it. The bar's gradient is tinted with the
 * color that rememberDominantColor returns for the photo.
 */
package org.quaveto.evritro.ui.components

import androidx.compose.animation.animateColor
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.LocalFireDepartment
import androidx.compose.material.icons.rounded.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import dev.chrisbanes.haze.HazeState
import dev.chrisbanes.haze.hazeEffect
import dev.chrisbanes.haze.hazeSource
import dev.chrisbanes.haze.rememberHazeState

import org.jetbrains.compose.resources.stringResource
import org.jetbrains.compose.ui.tooling.preview.Preview
import org.quaveto.evritro.ui.preview.PsPreview
import org.quaveto.evritro.ui.rememberDominantColor
import org.quaveto.evritro.ui.theme.PsColors

import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.new_badge

/**
 * Width-to-height ratio. Combined with fillMaxWidth, the height is the width divided by 16/9, so a
 * card 320dp wide is 180dp tall.
 */
private const val CARD_ASPECT = 16f / 9f

/**
 * The card's clip and the bar's bottom corners both use this radius, so their curves line up.
 */
private const val CARD_RADIUS_DP = 22

private const val PLACEHOLDER_DP = 64

private const val FLAME_DP = 24

/**
 * Length of one direction of the pulse. RepeatMode.Reverse plays it back the other way, so a full
 * white-to-badge-to-white cycle takes 2000 ms.
 */
private const val FLAME_ANIM_MS = 1_000

private const val BAR_FADE_DP = 10

/**
 * Alpha of the middle gradient stop. The top stop is transparent, so the bar fades from clear into
 * the tint.
 */
private const val BAR_TINT_MID_ALPHA = 0.55f

private const val BAR_TINT_ALPHA = 0.85f

private const val BODY_SP = 9

private const val NAME_LINE_SP = 18

private const val BODY_LINE_SP = 11

/**
 * Minimum and maximum bar height as fractions of the card's height. For a 180dp card the bar stays
 * between 54dp and 81dp.
 */
private const val BAR_MIN_HEIGHT = 0.30f

private const val BAR_MAX_HEIGHT = 0.45f

@Composable
fun NewUserPostCard(
    name: String,
    photo: ByteArray?,
    stats: String,
    modifier: Modifier = Modifier,
    prefs: String = "",
    lookingFor: String = "",
    onClick: () -> Unit = {},
) {
    // The second argument, the dark surface color, is passed along with the photo bytes. The
    // returned color only tints the bar.
    val dominant by rememberDominantColor(photo, PsColors.surfaceDark)
    // This one instance must reach both hazeSource and hazeEffect for the bar's blur to sample the
    // photo.
    val haze = rememberHazeState()
    val shape = RoundedCornerShape(CARD_RADIUS_DP.dp)
    // The box is clipped before the background and clickable are applied, so both the fill and the
    // touch area follow the rounded shape. BoxWithConstraints exposes maxHeight, which sizes the
    // bar.
    BoxWithConstraints(
        modifier = modifier
            .fillMaxWidth()
            .aspectRatio(CARD_ASPECT)
            .clip(shape)
            .background(PsColors.surfaceDark)
            .clickable(onClick = onClick),
    ) {
        // Drawn first, so the flame and the bar sit on top of it. The fallback lambda supplies the
        // content BytesImage can show instead of the bytes; here that is a centered person icon.
        BytesImage(
            bytes = photo,
            modifier = Modifier
                .fillMaxSize()
                .hazeSource(state = haze),
            contentScale = ContentScale.Crop,
            fallback = {
                Icon(
                    imageVector = Icons.Rounded.Person,
                    contentDescription = null,
                    modifier = Modifier
                        .align(Alignment.Center)
                        .size(PLACEHOLDER_DP.dp),
                )
            },
        )
        // The infinite transition keeps running for as long as the card stays in composition.
        val flameTransition = rememberInfiniteTransition()
        val flameTint by flameTransition.animateColor(
            initialValue = Color.White,
            targetValue = PsColors.newBadge,
            animationSpec = infiniteRepeatable(
                animation = tween(FLAME_ANIM_MS),
                repeatMode = RepeatMode.Reverse,
            ),
        )
        Icon(
            imageVector = Icons.Rounded.LocalFireDepartment,
            contentDescription = stringResource(Res.string.new_badge),
            modifier = Modifier
                .align(Alignment.TopStart)
                .padding(8.dp)
                .size(FLAME_DP.dp),
            tint = flameTint,
        )
        // The card's measured maximum height. Both of the bar's height bounds scale from it.
        val maxH = maxHeight
        NewUserCardGlassBar(
            name = name,
            stats = stats,
            prefs = prefs,
            lookingFor = lookingFor,
            tint = dominant,
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .heightIn(
                    min = maxH * BAR_MIN_HEIGHT,
                    max = maxH * BAR_MAX_HEIGHT,
                ),
            haze = haze,
        )
    }
}

@Composable
private fun NewUserCardGlassBar(
    name: String,
    stats: String,
    prefs: String,
    lookingFor: String,
    tint: Color,
    haze: HazeState,
    modifier: Modifier = Modifier,
) {
    // The modifiers are chained in this order so the blur and the gradient are confined to the
    // clipped shape with rounded bottom corners. The padding comes last, so the text is inset
    // inside the tinted area.
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(bottomEnd = CARD_RADIUS_DP.dp, bottomStart = CARD_RADIUS_DP.dp))
            .hazeEffect(state = haze)
            .background(
                Brush.verticalGradient(
                    colors = listOf(
                        Color.Transparent,
                        tint.copy(alpha = BAR_TINT_MID_ALPHA),
                        tint.copy(alpha = BAR_TINT_ALPHA),
                    ),
                ),
            )
            .padding(start = 14.dp, top = 10.dp, end = 14.dp, bottom = 8.dp),
    ) {
        // The same white color is used for the name and every detail line, whatever the tint.
        val nameColor = Color.White
        Text(
            text = name,
            color = nameColor,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
            lineHeight = NAME_LINE_SP.sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        // Blank entries are dropped, so the empty defaults for prefs and lookingFor add no rows.
        // The rows that remain keep the order stats, prefs, lookingFor, and each is cut to one
        // line with an ellipsis.
        listOf(stats, prefs, lookingFor)
            .filter { it.isNotBlank() }
            .forEach { line ->
                Text(
                    text = line,
                    color = nameColor,
                    fontSize = BODY_SP.sp,
                    lineHeight = BODY_LINE_SP.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
    }
}

@Preview
@Composable
private fun NewUserPostCardPreview() {
    PsPreview {
        // The photo is null here, so the preview shows the placeholder icon and the fallback tint.
        NewUserPostCard(
            name = "Alex",
            prefs = "love dogs, hiking",
            lookingFor = "friends, chat",
            photo = null,
            stats = "25 years, 172cm, 65kg | 10.00 km"
        )
    }
}
