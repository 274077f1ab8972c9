/*
 * Renders a worker profile card as a centred chat bubble: a header, a tappable identity row, the
 * card's non-blank text fields with labels, a line of employment types and, when the card carries
 * a CV, a row that opens a PDF preview dialog. The only local state is cvOpen. Tapping the CV row
 * sets it to true, and dismissing the dialog sets it back to false. The dialog is composed only
 * while that flag is true and the card has a CV. Taps on the identity row and the avatar are both
 * sent to onOpenPeer.
 */
package org.quaveto.evritro.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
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
import androidx.compose.material.icons.rounded.Badge
import androidx.compose.material.icons.rounded.Description
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.jetbrains.compose.resources.stringResource
import org.quaveto.evritro.core.WorkerCard
import org.quaveto.evritro.core.sharePdf
import org.quaveto.evritro.ui.PdfBytesView
import org.quaveto.evritro.ui.amber
import org.quaveto.evritro.ui.employmentTypeLabel
import org.quaveto.evritro.ui.theme.PsColors
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.settings_tab_worker
import evritro.shared.generated.resources.worker_about
import evritro.shared.generated.resources.worker_available
import evritro.shared.generated.resources.worker_cv
import evritro.shared.generated.resources.worker_education
import evritro.shared.generated.resources.worker_experience
import evritro.shared.generated.resources.worker_languages
import evritro.shared.generated.resources.worker_licence
import evritro.shared.generated.resources.worker_pay
import evritro.shared.generated.resources.worker_skills

/**
 * peerName and peerPhoto are fallbacks, used only when the card itself has a blank name or no
 * photo.
 */
@Composable
fun WorkerCardMessage(
    card: WorkerCard,
    peerName: String,
    peerPhoto: ByteArray?,
    onOpenPeer: () -> Unit
) {
    // Held with remember, so it survives recomposition but returns to false once this message
    // leaves the composition and is composed again.
    var cvOpen by remember { mutableStateOf(false) }
    // The outer full-width Box centres the bubble horizontally, and its vertical padding spaces
    // consecutive messages apart.
    Box(
        modifier = Modifier.fillMaxWidth().padding(vertical = 3.dp),
        contentAlignment = Alignment.Center
    ) {
        // clip comes before background so the surface colour follows the 16dp corners, and padding
        // comes last so the content sits inside the 2dp border.
        Column(
            modifier = Modifier
                .widthIn(max = CARD_MAX_DP.dp)
                .clip(RoundedCornerShape(16.dp))
                .background(PsColors.surface)
                .border(2.dp, amber, RoundedCornerShape(16.dp))
                .padding(12.dp)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(
                    Icons.Rounded.Badge, null,
                    Modifier.size(16.dp), tint = amber
                )
                Spacer(Modifier.width(6.dp))
                Text(
                    stringResource(Res.string.settings_tab_worker),
                    color = amber, fontSize = 15.sp, fontWeight = FontWeight.Bold
                )
            }
            HorizontalDivider(
                Modifier.padding(vertical = 8.dp), color = amber
            )
            // Clipping before clickable keeps the press ripple inside the 10dp rounded corners of
            // the row.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(10.dp))
                    .clickable(onClick = onOpenPeer)
                    .padding(vertical = 2.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The card's own photo wins over the peer's avatar.
                val own = card.photos.firstOrNull()?.bytes
                // The avatar gets the first card photo's bytes, or peerPhoto when the card has no
                // photos. Its own click handler also calls onOpenPeer, so tapping the avatar
                // behaves like tapping the row.
                Avatar(own ?: peerPhoto, 32.dp, false) { onOpenPeer() }
                Spacer(Modifier.width(8.dp))
                // weight(1f) gives this column the width left after the avatar, which is what lets
                // the single-line ellipsis take effect on long names.
                Column(modifier = Modifier.weight(1f)) {
                    // A blank full name, including one of only whitespace, falls back to peerName.
                    Text(
                        card.fullName().ifBlank { peerName },
                        color = Color.White,
                        fontWeight = FontWeight.Bold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                    // A blank position adds no line, so the name stays vertically centred beside
                    // the avatar.
                    if (card.position.isNotBlank()) {
                        Text(
                            card.position, color = amber, fontSize = 13.sp,
                            maxLines = 1, overflow = TextOverflow.Ellipsis
                        )
                    }
                }
            }
            HorizontalDivider(
                Modifier.padding(vertical = 8.dp), color = PsColors.surfaceDark
            )
            // The labels are resolved with stringResource, so the list is rebuilt inside
            // composition, and its order fixes the display order from about to availability.
            val fields = listOf(
                stringResource(Res.string.worker_about) to card.about,
                stringResource(Res.string.worker_experience) to card.experience,
                stringResource(Res.string.worker_education) to card.education,
                stringResource(Res.string.worker_skills) to card.skills,
                stringResource(Res.string.worker_languages) to card.languages,
                stringResource(Res.string.worker_licence) to card.licence,
                stringResource(Res.string.worker_pay) to card.expectedPay,
                stringResource(Res.string.worker_available) to card.availableFrom
            )
            // Blank values drop both the label and the value. A card with only skills and pay
            // filled shows exactly two label/value pairs.
            fields.forEach { (label, value) ->
                if (value.isNotBlank()) {
                    Text(
                        label.uppercase(),
                        color = PsColors.textMuted,
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier.padding(top = 6.dp)
                    )
                    Text(value, color = Color.White, fontSize = 13.sp)
                }
            }
            // The employment types are mapped to localized labels and joined with a middle dot.
            // For example, two types render as "A · B" on a single muted line.
            if (card.employmentTypes.isNotEmpty()) {
                val labels = card.employmentTypes.map {
                    stringResource(
                        employmentTypeLabel(it)
                    )
                }
                Text(
                    labels.joinToString(" · "),
                    color = PsColors.textSecondary, fontSize = 12.sp,
                    modifier = Modifier.padding(top = 8.dp)
                )
            }
            // Copying card.cv into a local val lets the null check smart-cast it, so cv is
            // non-null inside the branch below.
            val cv = card.cv
            if (cv != null) {
                HorizontalDivider(
                    Modifier.padding(vertical = 8.dp),
                    color = PsColors.surfaceDark
                )
                // Tapping anywhere on the CV row opens the preview by setting cvOpen, which
                // recomposes this function with the dialog below.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(10.dp))
                        .clickable { cvOpen = true }
                        .padding(4.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The thumbnail is a fixed 48 by 64 box with a white backdrop behind the
                    // rendered PDF.
                    Box(
                        modifier = Modifier
                            .size(
                                width = CV_THUMB_W_DP.dp,
                                height = CV_THUMB_H_DP.dp
                            )
                            .clip(RoundedCornerShape(8.dp))
                            .background(Color.White),
                        contentAlignment = Alignment.Center
                    ) {
                        PdfBytesView(cv, Modifier.fillMaxSize())
                    }
                    Spacer(Modifier.width(10.dp))
                    Column(modifier = Modifier.weight(1f)) {
                        Text(
                            stringResource(Res.string.worker_cv),
                            color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.Bold
                        )
                        if (card.cvName.isNotBlank()) {
                            Text(
                                card.cvName, color = PsColors.textSecondary, fontSize = 11.sp,
                                maxLines = 1, overflow = TextOverflow.Ellipsis
                            )
                        }
                    }
                    Icon(
                        Icons.Rounded.Description, null,
                        Modifier.size(18.dp), tint = amber
                    )
                }
                // Because this sits inside the cv != null branch, the dialog can never be shown
                // without a CV to preview.
                if (cvOpen) {
                    // Sharing uses the card's cvName as the file name, or "cv.pdf" when that name
                    // is blank. Dismissing only clears the flag and leaves the card unchanged.
                    InvoicePreviewDialog(
                        pdf = cv,
                        onShare = {
                            sharePdf(
                                cv,
                                card.cvName.ifBlank { "cv.pdf" })
                        },
                        onDismiss = { cvOpen = false }
                    )
                }
            }
        }
    }
}

/**
 * Upper bound on the bubble width in dp, so cards stay narrow on wide screens while still
 * shrinking on narrow ones.
 */
private const val CARD_MAX_DP = 300

/**
 * The thumbnail width and height are in dp and give a 3:4 portrait frame for the CV preview.
 */
private const val CV_THUMB_W_DP = 48

private const val CV_THUMB_H_DP = 64
