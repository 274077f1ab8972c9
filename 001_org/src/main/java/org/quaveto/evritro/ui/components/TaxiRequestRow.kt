/*
 * Draws one taxi request as a row by handing UserRow an empty name, a subtitle built from the
 * route and time, and a trailing slot of distance, rating and controls. The routeLabels flag picks
 * between two layouts. With labels, the subtitle carries the localized from/to prefixes, and the
 * trailing slot shows a star rating and one end column holding a badge, a trash button or a spacer
 * of the same width. Without labels, text actions, badge, cancel and trash sit side by side at
 * fixed widths, so the rows line up. formatRating truncates a rating to one decimal, and the
 * preview shows a labelled row for an own request.
 */
package org.quaveto.evritro.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.DirectionsCar
import androidx.compose.material.icons.rounded.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.jetbrains.compose.resources.stringResource
import org.jetbrains.compose.ui.tooling.preview.Preview
import org.quaveto.evritro.ui.amber
import org.quaveto.evritro.ui.icons.TrashGlyph
import org.quaveto.evritro.ui.preview.PsPreview
import org.quaveto.evritro.ui.theme.PsColors
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.taxi_row_from
import evritro.shared.generated.resources.taxi_row_to

/**
 * Width shared by the primary action text and the badge in the unlabelled layout, so both fill the
 * same column in every row.
 */
private const val ACTION_W_DP = 96

private const val SECOND_ACTION_W_DP = 44
/**
 * Gap used for the labelled layout only; without labels the row uses 12dp before the text and 8dp
 * before the trailing slot instead.
 */
private const val TAXI_GAP_DP = 4
private const val RATING_ICON_DP = 14
private const val CANCEL_DP = 36
private const val CANCEL_GLYPH_DP = 20
/**
 * Also the width of the spacer that stands in for the trash in the labelled layout, so that end
 * column keeps the same width whether or not the trash is shown.
 */
private const val DELETE_DP = 44
private const val DELETE_GLYPH_DP = 16

/**
 * A text action is drawn only when both its label and its callback are non-null. mine has effect
 * only while actions is true, and in the labelled layout a badge takes the place of the trash.
 */
@Composable
internal fun TaxiRequestRow(
    photo: ByteArray?,
    from: String,
    to: String,
    timeText: String,
    distanceKm: Double?,
    mine: Boolean,
    onDelete: () -> Unit,
    actions: Boolean = true,
    onClick: (() -> Unit)? = null,
    badge: String? = null,
    onCancel: (() -> Unit)? = null,
    cancelled: Boolean = false,
    blurred: Boolean = true,
    rating: Double? = null,
    routeLabels: Boolean = true,
    caption: String? = null,
    highlight: String? = null,
    onPhotoClick: (() -> Unit)? = null,
    captionIcon: ImageVector? = null,
    action: String? = null,
    onAction: (() -> Unit)? = null,
    secondAction: String? = null,
    onSecondAction: (() -> Unit)? = null,
) {
    val rowFrom = stringResource(Res.string.taxi_row_from)
    val rowTo = stringResource(Res.string.taxi_row_to)
    UserRow(
        name = "",
        photo = photo,
        onClick = onClick,
        subtitle = when {
            // routeLabels is checked first, so highlight and caption only change the subtitle when
            // labels are off. For the preview's values this gives two lines: the from label with
            // "Central Park", then the to label with "Kennedy · 08:00".
            routeLabels -> "$rowFrom $from\n" +
                    "$rowTo $to · $timeText"

            // With a highlight and no labels, only the origin is shown; the highlight itself goes
            // to UserRow separately.
            highlight != null -> from
            // With a caption and no highlight, the time is dropped and the two route lines remain.
            caption != null -> "$from\n$to"
            else -> "$from\n$to · $timeText"
        },
        highlight = highlight,
        caption = caption,
        gapDp = if (routeLabels) TAXI_GAP_DP else 12,
        trailingGapDp = if (routeLabels) TAXI_GAP_DP else 8,
        onPhotoClick = onPhotoClick,
        captionIcon = captionIcon,
        blurred = blurred,
        blurredIcon = Icons.Rounded.DirectionsCar,
        cancelledMark = cancelled,
        trailing = {
            Column(horizontalAlignment = Alignment.End) {
                // The distance line appears only when a distance is known; a null distance leaves
                // just the rating, or nothing at all in the unlabelled layout.
                if (distanceKm != null)
                    Text(distanceLabel(distanceKm), color = PsColors.textSecondary, fontSize = 12.sp)
                // The rating appears only in the labelled layout.
                if (routeLabels)
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(
                            Icons.Rounded.Star, null, Modifier.size(RATING_ICON_DP.dp),
                            tint = PsColors.online,
                        )
                        // A null rating shows as 5.0. A rating of 4.79 becomes 47.9, is cut to 47
                        // by toInt, and is shown as "4.7".
                        Text(
                            // round down to exactly one decimal
                            formatRating(rating ?: 5.0),
                            color = PsColors.online, fontSize = 12.sp,
                        )
                    }
            }
            if (!routeLabels && secondAction != null && onSecondAction != null) {
                // The second action comes before the primary one and needs both secondAction and
                // onSecondAction.
                Spacer(Modifier.width(8.dp))
                // Fixed width like the primary action below, so both actions line up.
                Text(
                    secondAction,
                    color = amber, fontSize = 13.sp, fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.End,
                    maxLines = 1,
                    modifier = Modifier.width(SECOND_ACTION_W_DP.dp).clip(RoundedCornerShape(10.dp))
                        .clickable(onClick = onSecondAction).padding(horizontal = 0.dp, vertical = 2.dp),
                )
            }
            if (!routeLabels && action != null && onAction != null) {
                Spacer(Modifier.width(8.dp))
                // Fixed width + end alignment, so every row's button sits in one column.
                Text(
                    action,
                    color = amber, fontSize = 13.sp, fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.End,
                    maxLines = 1,
                    // click on the text itself
                    modifier = Modifier.width(ACTION_W_DP.dp).clip(RoundedCornerShape(10.dp))
                        .clickable(onClick = onAction).padding(horizontal = 0.dp, vertical = 2.dp),
                )
            }
            if (routeLabels) {
                // A badge (with the optional action under it), the trash for own
                // requests, or an equally wide spacer.
                Spacer(Modifier.width(TAXI_GAP_DP.dp))
                Column(horizontalAlignment = Alignment.End) {
                    when {
                        badge != null -> {
                            Text(badge, color = amber, fontSize = 11.sp, fontWeight = FontWeight.Bold, maxLines = 1)
                            // In this layout the action appears only beneath a badge; without a
                            // badge it is not drawn, even when it is given.
                            if (action != null && onAction != null)
                                Text(
                                    action,
                                    color = amber, fontSize = 10.sp,
                                    maxLines = 1,
                                    modifier = Modifier.clip(RoundedCornerShape(8.dp))
                                        .clickable(onClick = onAction)
                                        .padding(horizontal = 0.dp, vertical = 2.dp),
                                )
                        }

                        // The trash needs both actions and mine, and a badge takes precedence over
                        // it. CenterEnd pushes the glyph to the right edge of the 44dp tap area,
                        // in line with the badge text.
                        actions && mine ->
                            Box(
                                Modifier.size(DELETE_DP.dp).clip(CircleShape).clickable { onDelete() },
                                contentAlignment = Alignment.CenterEnd,
                            ) { TrashGlyph(DELETE_GLYPH_DP.dp) }

                        else -> Spacer(Modifier.width(DELETE_DP.dp))
                    }
                }
            } else {
                // Optional badge · optional cancel · own-request trash.
                if (badge != null) {
                    // The badge is given the same fixed width as the primary action, so badges and
                    // actions stay in one column.
                    Spacer(Modifier.width(8.dp))
                    Text(
                        badge, color = amber, fontSize = 12.sp, fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.End,
                        maxLines = 1,
                        modifier = Modifier.width(ACTION_W_DP.dp),
                    )
                }
                // Cancel depends only on onCancel being set: a 36dp circular tap area around a
                // 20dp close icon tinted as danger.
                if (onCancel != null) {
                    Spacer(Modifier.width(TAXI_GAP_DP.dp))
                    Box(
                        Modifier.size(CANCEL_DP.dp).clip(CircleShape).clickable(onClick = onCancel),
                        contentAlignment = Alignment.Center,
                    ) {
                        Icon(
                            Icons.Rounded.Close,
                            null,
                            Modifier.size(CANCEL_GLYPH_DP.dp),
                            tint = PsColors.danger
                        )
                    }
                }
                // Unlike the labelled layout, nothing reserves the trash's width when mine is
                // false. Only the 8dp gap is added, so rows for other users' requests end earlier.
                if (actions) {
                    Spacer(Modifier.width(8.dp))
                    if (mine)
                        Box(
                            Modifier.size(DELETE_DP.dp).clip(CircleShape).clickable { onDelete() },
                            contentAlignment = Alignment.Center,
                        ) { TrashGlyph(DELETE_GLYPH_DP.dp) }
                }
            }
        },
    )
}

/** Formats a rating rounded down to exactly one decimal ("5.0", "4.7", …). */
fun formatRating(r: Double): String = ((r * 10).toInt() / 10.0).toString()

/**
 * Uses the defaults routeLabels, actions and blurred set to true, with mine set to true, so it
 * shows the labelled subtitle, the 5.0 rating and the trash, and hides the distance because it is
 * null.
 */
@Preview
@Composable
private fun TaxiRequestRowPreview() {
    PsPreview {
        TaxiRequestRow(
            photo = null,
            from = "Central Park",
            to = "Kennedy",
            timeText = "08:00",
            distanceKm = null,
            mine = true,
            onDelete = {},
        )
    }
}
