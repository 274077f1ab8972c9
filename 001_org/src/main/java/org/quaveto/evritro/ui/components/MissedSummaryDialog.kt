/*
 * Shows a full-screen overlay that sums up missed activity: an optional hero card, then one
 * heading plus rows for each section, inside a glowing black panel over a scrim.
 * MissedSummaryDialog builds the layout and runs the animations, while MissedHeroCard,
 * MissedHeading and MissedRow draw the pieces and pass taps back through the dialog's callbacks.
 * Back press, a tap outside the panel and the close icon all call onDismiss. Row taps reach onOpen
 * with their section's kind, and hero taps reach onOpenHero. On entry a short tinted flash plays
 * over the panel while its border glow pulses for as long as the dialog is shown.
 */
package org.quaveto.evritro.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.backhandler.BackHandler
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.jetbrains.compose.resources.stringResource
import org.jetbrains.compose.ui.tooling.preview.Preview
import org.quaveto.evritro.ui.preview.PsPreview
import org.quaveto.evritro.ui.theme.PsColors
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.close_action
import evritro.shared.generated.resources.tab_interests
import evritro.shared.generated.resources.tab_messages
import evritro.shared.generated.resources.tab_nearby
import evritro.shared.generated.resources.tab_public
import evritro.shared.generated.resources.tab_visitors

/**
 * Highest alpha of the entry flash overlay; the flash rises to this value and then fades back to
 * zero.
 */
private const val FLASH_PEAK_ALPHA = 0.16f

private const val FLASH_RISE_MS = 120

/**
 * With the 120 ms rise, the whole flash lasts about 640 ms.
 */
private const val FLASH_FALL_MS = 520

/**
 * Length of one direction of the glow pulse; because the pulse reverses, a full cycle from 8 to 16
 * and back to 8 takes 3000 ms.
 */
private const val GLOW_PULSE_MS = 1500

/**
 * The same radius is given to both neonStroke and clip, so the glow outline and the clipped
 * content follow the same rounded edge.
 */
private const val PANEL_RADIUS_DP = 20

private const val PANEL_MARGIN_DP = 16

private const val PANEL_MARGIN_V_DP = 48

private const val ROW_AVATAR_DP = 34

/**
 * Used both as the close icon's size and as the height of the list's top spacer, so the first
 * entry starts below the icon.
 */
private const val CLOSE_DP = 26

private const val HERO_HEIGHT_DP = 190

private const val HERO_LABEL_DP = 64

/**
 * A null onOpenHero makes hero taps do nothing, because it is called with a safe call. With scrim
 * false the backdrop is transparent, but it still catches taps and drags and still dismisses on a
 * tap.
 */
@Composable
fun MissedSummaryDialog(
    sections: List<MissedSection>,
    onOpen: (MissedKind, MissedItem) -> Unit,
    onDismiss: () -> Unit,
    hero: MissedHero? = null,
    onOpenHero: ((MissedHero) -> Unit)? = {},
    scrim: Boolean = true
) {
    // Always enabled, so a back press while the dialog is composed closes it rather than going
    // back.
    BackHandler(enabled = true) { onDismiss() }

    // Remembered so the flash keeps its progress across recompositions; its value is the overlay's
    // alpha.
    val flash = remember { Animatable(0f) }

    // Keyed on Unit, so it runs once each time the dialog enters composition. The two animateTo
    // calls run one after the other in the same coroutine: rise, then fall.
    LaunchedEffect(Unit) {
        flash.animateTo(FLASH_PEAK_ALPHA, tween(FLASH_RISE_MS, easing = LinearOutSlowInEasing))
        flash.animateTo(0f, tween(FLASH_FALL_MS, easing = FastOutSlowInEasing))
    }

    val pulse = rememberInfiniteTransition("neon")

    // Moves between 8 and 16 and is read by neonStroke on every frame, which makes the border glow
    // breathe.
    val glowRadius by pulse.animateFloat(
        initialValue = 8f,
        targetValue = 16f,
        animationSpec = infiniteRepeatable(
            animation = tween(GLOW_PULSE_MS),
            repeatMode = RepeatMode.Reverse
        ),
        label = "radius"
    )

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(if (scrim) PsColors.scrim else Color.Transparent)
            // keeps drags from reaching the content behind the scrim
            .pointerInput(Unit) {
                detectDragGestures { change, _ -> change.consume() }
            }
            .clickable(onClick = onDismiss),
        contentAlignment = Alignment.Center
    ) {
        // Padding comes first, so the panel sits inside the margins. neonStroke comes before clip,
        // so whatever it draws is not cut off by the rounded clip.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = PANEL_MARGIN_DP.dp, vertical = PANEL_MARGIN_V_DP.dp)
                .neonStroke(
                    Color.Black,
                    PsColors.online,
                    glowRadius,
                    RoundedCornerShape(PANEL_RADIUS_DP.dp)
                )
                .clip(RoundedCornerShape(PANEL_RADIUS_DP.dp))
                .background(Color.Black)
                // swallows taps inside the panel so they don't dismiss the dialog
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = { }),
            contentAlignment = Alignment.TopStart
        ) {
            LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 14.dp, vertical = 12.dp)
            ) {
                // Reserves room under the close icon, which is overlaid at the top-right corner
                // rather than laid out in the list.
                item {
                    Spacer(Modifier.height(CLOSE_DP.dp))
                }
                if (hero != null) {
                    item(key = "hero") {
                        Column {
                            MissedHeroCard(hero) { onOpenHero?.invoke(hero) }
                            Spacer(Modifier.height(8.dp))
                        }
                    }
                }
                // Lazy keys must be unique across the whole list. Each kind should therefore
                // appear in only one section, and peer plus ts must differ between items of a
                // section. For example, kind Messages, peer 42 and ts 1000 give the key
                // "Messages-42-1000".
                sections.forEach { sec ->
                    item(key = "h-${sec.kind}") {
                        MissedHeading(sec)
                    }
                    items(
                        count = sec.items.size,
                        key = { i -> "${sec.kind}-${sec.items[i].peer}-${sec.items[i].ts}" }
                    ) { i ->
                        val item = sec.items[i]
                        // The row's tap carries its section's kind, so onOpen can route Messages
                        // and Visitors items differently.
                        MissedRow(item) { onOpen(sec.kind, item) }
                    }
                }
            }

            // Declared after the list, so it is drawn on top of it. It uses no indication, so a
            // tap shows no ripple.
            Icon(
                imageVector = Icons.Rounded.Close,
                contentDescription = stringResource(Res.string.close_action),
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(6.dp)
                    .size(CLOSE_DP.dp)
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                        onClick = onDismiss
                    ),
                tint = PsColors.online
            )

            // The overlay exists only while the alpha is above zero and is removed once the fade
            // ends. It is declared last, so it tints both the list and the close icon. Reading
            // flash.value here recomposes this block on each animation frame.
            if (flash.value > 0f) {
                Box(
                    modifier = Modifier
                        .matchParentSize()
                        .background(PsColors.online.copy(alpha = flash.value))
                )
            }
        }
    }
}

/**
 * The layers stack in order: cropped photo, then a bottom gradient, then the name, so the text
 * always sits over the darkened band.
 */
@Composable
fun MissedHeroCard(hero: MissedHero, onClick: () -> Unit) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(HERO_HEIGHT_DP.dp)
            .clip(RoundedCornerShape(14.dp))
            .background(PsColors.surfaceDark)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.TopStart
    ) {
        BytesImage(
            hero.photo, Modifier.fillMaxSize(),
            ContentScale.Crop
        )
        // Fades from transparent into the scrim colour over the bottom 64 dp, so the white name
        // stays readable on light photos.
        Box(
            modifier = Modifier
                .align(Alignment.BottomStart)
                .fillMaxWidth()
                .height(HERO_LABEL_DP.dp)
                .background(
                    Brush.verticalGradient(
                        listOf(Color.Transparent, PsColors.scrim)
                    )
                )
        )
        Text(
            text = hero.name,
            modifier = Modifier
                .align(Alignment.BottomStart)
                .padding(start = 12.dp, end = 12.dp, bottom = 10.dp),
            color = Color.White,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
    }
}

/**
 * The section kind selects a tab-title string for the label. The when is used as an expression, so
 * each MissedKind value needs a branch here. The number on the right is section.total, not the
 * count of items passed in.
 */
@Composable
fun MissedHeading(section: MissedSection) {
    Spacer(Modifier.height(10.dp))
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The weight takes up the spare width, which pushes the count to the right edge.
        Text(
            text = stringResource(
                when (section.kind) {
                    MissedKind.Messages -> Res.string.tab_messages
                    MissedKind.Timeline -> Res.string.tab_public
                    MissedKind.NewUsers -> Res.string.tab_nearby
                    MissedKind.Hearts -> Res.string.tab_interests
                    MissedKind.Visitors -> Res.string.tab_visitors
                }
            ),
            color = Color.Gray,
            fontSize = 12.sp,
            modifier = Modifier.weight(1f)
        )
        Text(
            text = section.total.toString(),
            color = PsColors.online,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold
        )
    }
    Spacer(Modifier.height(4.dp))
    HorizontalDivider(color = PsColors.surfaceDark)
    Spacer(Modifier.height(6.dp))
}

@Composable
fun MissedRow(item: MissedItem, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // The avatar gets the same onClick, so a tap on the photo acts like a tap on the row.
        Avatar(item.photo, ROW_AVATAR_DP.dp, false, onClick = onClick)
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = item.name,
                color = PsColors.onDark,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            // A blank detail drops the second line, leaving a single-line row with the name
            // centered beside the avatar.
            if (item.detail.isNotBlank()) {
                Text(
                    text = item.detail,
                    color = PsColors.textSecondary,
                    fontSize = 12.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }
        Spacer(Modifier.width(2.dp))
        // The relative time is built from item.ts by timeAgo each time the row composes.
        Text(
            text = timeAgo(item.ts),
            color = PsColors.textMuted,
            fontSize = 11.sp
        )
    }
}

/**
 * With no sections and no hero, the preview shows only the panel, its glow, the flash, the close
 * icon and the top spacer.
 */
@Preview
@Composable
private fun MissedSummaryDialogPreview() = PsPreview {
    MissedSummaryDialog(
        sections = emptyList(),
        onOpen = { _, _ -> },
        onDismiss = {}
    )
}
