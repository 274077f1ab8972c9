/*
 * Gives the user an editable draft of their worker card and keeps it saved, and turns the card
 * into a resume document. The draft starts as the stored card from AppState, and it is replaced
 * whenever that stored value changes. Each field edit swaps in a copied card with one property
 * changed. A debounced effect writes the draft back after a pause in editing, and a dispose hook
 * writes any leftover difference when the screen leaves. Picked CVs go through the draft's state
 * holder rather than a captured value. The resume labels and toResumeDoc must agree on the order
 * of the nine sections.
 */
package org.quaveto.evritro.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Description
import androidx.compose.material.icons.rounded.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.jetbrains.compose.resources.stringResource
import org.quaveto.evritro.core.EMPLOYMENT_TYPES
import org.quaveto.evritro.core.ResumeDoc
import org.quaveto.evritro.core.WorkerCard
import org.quaveto.evritro.core.getAvatarBytes
import org.quaveto.evritro.core.getPdfPicker
import org.quaveto.evritro.core.sharePdf
import org.quaveto.evritro.core.sharePdfSupported
import org.quaveto.evritro.ui.PdfBytesView
import org.quaveto.evritro.ui.ProfileField
import org.quaveto.evritro.ui.amber
import org.quaveto.evritro.ui.chipBg
import org.quaveto.evritro.ui.employmentTypeLabel
import org.quaveto.evritro.ui.icons.TrashGlyph
import org.quaveto.evritro.ui.resumePdfBytes
import org.quaveto.evritro.ui.theme.PsColors
import org.quaveto.evritro.vm.AppState
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.worker_about
import evritro.shared.generated.resources.worker_available
import evritro.shared.generated.resources.worker_cv
import evritro.shared.generated.resources.worker_cv_make
import evritro.shared.generated.resources.worker_cv_none
import evritro.shared.generated.resources.worker_cv_pick
import evritro.shared.generated.resources.worker_doctor
import evritro.shared.generated.resources.worker_education
import evritro.shared.generated.resources.worker_email
import evritro.shared.generated.resources.worker_experience
import evritro.shared.generated.resources.worker_first_name
import evritro.shared.generated.resources.worker_hint
import evritro.shared.generated.resources.worker_languages
import evritro.shared.generated.resources.worker_last_name
import evritro.shared.generated.resources.worker_licence
import evritro.shared.generated.resources.worker_pay
import evritro.shared.generated.resources.worker_phone
import evritro.shared.generated.resources.worker_place
import evritro.shared.generated.resources.worker_position
import evritro.shared.generated.resources.worker_skills
import evritro.shared.generated.resources.worker_types
import evritro.shared.generated.resources.worker_vacation

/**
 * Height of the hero photo box, in dp.
 */
private const val PHOTO_H_DP = 320

/**
 * Visible line count for the four long text fields (about, experience, education, skills).
 */
private const val TEXT_LINES = 3

/**
 * Character cap passed to each of the four long text fields.
 */
private const val LONG_MAX = 600

/**
 * Chips per row in the employment-type grid. With, say, 7 types, chunked gives rows of 3, 3 and 1,
 * and the last row is padded with 2 spacers.
 */
private const val TYPE_COLUMNS = 3

private const val CV_THUMB_W_DP = 56

private const val CV_THUMB_H_DP = 76

/**
 * Debounce window for autosave. Five keystrokes 200 ms apart produce one save, 800 ms after the
 * last keystroke, because each edit restarts the effect and cancels the pending delay.
 */
private const val AUTOSAVE_DELAY_MS = 800L

/**
 * Size of the round touch target for removing the CV, with the trash glyph drawn smaller inside
 * it.
 */
private const val CV_DELETE_DP = 40

private const val CV_DELETE_GLYPH_DP = 16

// Editor for the user's worker card: hero photo, portfolio photos, profile
// fields, employment types and the CV. Edits are autosaved.
@Suppress("LongMethod", "CyclomaticComplexMethod")
@Composable
fun WorkerCardSettings(state: AppState) {
    // The profile is only used as a fallback, for the hero image and for the resume name.
    val me by state.myProfile.collectAsState()
    val saved by state.workerCard.collectAsState()
    // Keyed on saved, so when the stored card emits a new value the draft is rebuilt from it. Any
    // local draft is then discarded in favour of the stored one.
    val formState = remember(saved) { mutableStateOf(saved) }
    // Delegating to formState means plain assignments here write the same state object that the CV
    // picker and photo strip update.
    var form by formState
    // Read after the picker returns, so a pick lands in the draft that is current by then.
    val latestFormState by rememberUpdatedState(formState)
    // Controls the full-screen CV preview. Only the tile's click sets it, and that click is
    // enabled only while a CV exists.
    var cvOpen by remember { mutableStateOf(false) }
    // The scope is bound to this composition, so a picker coroutine still running is cancelled
    // when the screen leaves.
    val scope = rememberCoroutineScope()

    // Autosave: persist the card a beat after the last edit, and on leaving.
    LaunchedEffect(form) {
        // Equality with the stored card skips the save. That happens on first composition and
        // right after the draft is reseeded, so an untouched load is never written back.
        if (form == saved) return@LaunchedEffect
        delay(AUTOSAVE_DELAY_MS)
        // Reached only if no newer edit cancelled the delay, so the value saved is the last draft
        // in a burst of edits.
        state.saveWorkerCard(form)
    }
    // rememberUpdatedState lets the onDispose closure, created once under the Unit key, read the
    // current draft and stored card instead of the first composition's values.
    val latest by rememberUpdatedState(form)
    val latestSaved by rememberUpdatedState(saved)
    DisposableEffect(Unit) {
        onDispose {
            // Leaving the screen cancels any pending autosave delay, so this final comparison
            // catches edits made inside the last 800 ms.
            if (latest != latestSaved) state.saveWorkerCard(latest)
        }
    }

    // HERO photo: first portfolio photo (or the avatar when there are none).
    Box(
        Modifier.fillMaxWidth().height(PHOTO_H_DP.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(PsColors.surfaceDark),
        contentAlignment = Alignment.Center
    ) {
        val hero = form.photos.firstOrNull()
        // With no portfolio photos, the avatar bytes for the current profile are shown instead.
        val heroBytes = hero?.bytes ?: getAvatarBytes(me)
        BytesImage(heroBytes, Modifier.fillMaxSize(), ContentScale.Crop) {
            Icon(Icons.Rounded.Person, null, tint = Color.Gray)
        }
    }

    // The strip's image picker calls back later, so the pick goes into the current draft too.
    BusinessPhotoStrip(form.photos) { latestFormState.value = latestFormState.value.copy(photos = it) }
    Text(
        stringResource(Res.string.worker_hint),
        color = PsColors.textSecondary, fontSize = 12.sp
    )

    // Name fields up top, then the job / about / skills block.
    ProfileField(stringResource(Res.string.worker_first_name), form.firstName) {
        // Each field callback follows the same pattern. It copies the card with one property
        // replaced, which recomposes the screen and restarts the autosave countdown.
        form = form.copy(firstName = it)
    }
    ProfileField(stringResource(Res.string.worker_last_name), form.lastName) {
        form = form.copy(lastName = it)
    }
    ProfileField(stringResource(Res.string.worker_position), form.position) {
        form = form.copy(position = it)
    }
    // Long fields use TEXT_LINES lines and a LONG_MAX cap. The same pattern repeats for
    // experience, education and skills.
    ProfileField(
        stringResource(Res.string.worker_about), form.about, false, lines = TEXT_LINES,
        maxLength = LONG_MAX
    ) { form = form.copy(about = it) }
    ProfileField(
        stringResource(Res.string.worker_experience), form.experience, false, lines = TEXT_LINES,
        maxLength = LONG_MAX
    ) { form = form.copy(experience = it) }
    ProfileField(
        stringResource(Res.string.worker_education), form.education, false,
        lines = TEXT_LINES, maxLength = LONG_MAX
    ) { form = form.copy(education = it) }
    ProfileField(
        stringResource(Res.string.worker_skills), form.skills, false, lines = TEXT_LINES,
        maxLength = LONG_MAX
    ) { form = form.copy(skills = it) }
    ProfileField(stringResource(Res.string.worker_languages), form.languages) {
        form = form.copy(languages = it)
    }
    ProfileField(stringResource(Res.string.worker_licence), form.licence) {
        form = form.copy(licence = it)
    }

    // Employment types: a toggle grid.
    Text(
        stringResource(Res.string.worker_types),
        color = PsColors.textSecondary, fontSize = 12.sp
    )
    // Builds the grid row by row. Each row shares the full width equally among its chips through
    // weight(1f).
    EMPLOYMENT_TYPES.chunked(TYPE_COLUMNS).forEach { row ->
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            row.forEach { t ->
                val on = form.employmentTypes.contains(t)
                Box(
                    Modifier.weight(1f).clip(RoundedCornerShape(12.dp))
                        .background(if (on) amber else chipBg)
                        .clickable {
                            // Toggles membership. A selected type is removed with minus and an
                            // unselected one is added with plus, and the result is written as a
                            // new card.
                            form = form.copy(
                                employmentTypes = if (on) {
                                    form.employmentTypes - t
                                } else form.employmentTypes + t
                            )
                        }.padding(vertical = 10.dp),
                    contentAlignment = Alignment.Center
                ) {
                    // The label comes from a resource chosen per type and is cut to one ellipsized
                    // line so chips keep an even height.
                    Text(
                        stringResource(employmentTypeLabel(t)),
                        color = if (on) Color.Black else Color.White, fontSize = 12.sp,
                        fontWeight = FontWeight.Bold, overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                }
            }
            // Pad a short last row so its chips keep the column width.
            repeat(TYPE_COLUMNS - row.size) { Spacer(Modifier.weight(1f)) }
        }
    }

    // Pay · availability · place.
    ProfileField(stringResource(Res.string.worker_pay), form.expectedPay) {
        form = form.copy(expectedPay = it)
    }
    ProfileField(stringResource(Res.string.worker_available), form.availableFrom) {
        form = form.copy(availableFrom = it)
    }
    ProfileField(stringResource(Res.string.worker_place), form.place) {
        form = form.copy(place = it)
    }

    // Contact.
    ProfileField(stringResource(Res.string.worker_phone), form.phone) {
        form = form.copy(phone = it)
    }
    ProfileField(stringResource(Res.string.worker_email), form.email) {
        form = form.copy(email = it)
    }

    // Non-work info (not on the resume).
    ProfileField(stringResource(Res.string.worker_vacation), form.vacation) {
        form = form.copy(vacation = it)
    }
    ProfileField(stringResource(Res.string.worker_doctor), form.doctor) {
        form = form.copy(doctor = it)
    }

    // CV — pick an external PDF, or generate one.
    Text(
        stringResource(Res.string.worker_cv),
        color = PsColors.textSecondary, fontSize = 12.sp
    )
    // A tile: a white thumbnail of the CV on the left and its filename to the
    // right. Tapping it opens the full preview.
    Row(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp))
            .background(chipBg)
            .clickable(enabled = form.cv != null) { cvOpen = true }
            .padding(10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // Fixed portrait thumbnail on a white ground. It shows the PDF when one exists and a gray
        // document icon otherwise.
        Box(
            Modifier.size(CV_THUMB_W_DP.dp, CV_THUMB_H_DP.dp)
                .clip(RoundedCornerShape(8.dp))
                .background(Color.White),
            contentAlignment = Alignment.Center
        ) {
            form.cv?.let {
                PdfBytesView(it, Modifier.fillMaxSize())
            } ?: Icon(
                Icons.Rounded.Description, null,
                tint = Color.Gray
            )
        }
        Spacer(Modifier.width(12.dp))
        // After removal, cvName is blank, so the "no CV" resource text is shown in its place.
        Text(
            form.cvName.ifBlank { stringResource(Res.string.worker_cv_none) },
            modifier = Modifier.weight(1f), color = Color.White,
            fontSize = 13.sp, overflow = TextOverflow.Ellipsis,
            maxLines = 2
        )
        // Remove the CV without any confirmation.
        if (form.cv != null) {
            Spacer(Modifier.width(8.dp))
            Box(
                Modifier.size(CV_DELETE_DP.dp)
                    .clip(CircleShape)
                    .clickable { form = form.copy(cv = null, cvName = "") },
                contentAlignment = Alignment.Center
            ) { TrashGlyph(CV_DELETE_GLYPH_DP.dp) }
        }
    }
    // When no picker is available here, the pick button is left out entirely.
    val pickCv = getPdfPicker()
    if (pickCv != null) {
        PillButton(Res.string.worker_cv_pick, enabled = true) {
            // The pick runs in the screen's coroutine scope, so the UI stays responsive while the
            // picker is open.
            scope.launch {
                // A null result leaves the card as it was. A picked file within the size limit
                // replaces any existing CV and its name.
                val picked = pickCv()?.let { it.name to it.bytes }
                // Passes the state holder rather than the current form value, so the result is
                // applied to whatever draft exists once the pick completes.
                pickWorkerCv({ picked }, latestFormState)
            }
        }
    }
    // Generates a resume PDF from the card; disabled until the card is filled.
    if (sharePdfSupported()) {
        // Falls back to the profile's display name when the card's full name is blank.
        val docName = form.fullName().ifBlank { me.displayName }
        // Rebuilt on every composition, so the document always reflects the current draft and the
        // translated section labels.
        val doc = form.toResumeDoc(docName, resumeLabels())
        PillButton(Res.string.worker_cv_make, enabled = form.isFilled) {
            // A null result from PDF generation does nothing, leaving the card and the share sheet
            // untouched.
            resumePdfBytes(doc)?.let {
                val filename = "${form.fullName().ifBlank { me.displayName }}.pdf"
                // Keep the generated CV on the card as well.
                form = form.copy(cv = it, cvName = filename)
                // Shares the same bytes that were just stored on the card under the same filename.
                sharePdf(it, filename)
            }
        }
    }

    // The full CV preview, with its own share action.
    if (cvOpen) {
        // The dialog is shown only while the card holds a CV. Its share action falls back to a
        // fixed filename when the stored name is blank.
        form.cv?.let { bytes ->
            InvoicePreviewDialog(
                pdf = bytes,
                onShare = { sharePdf(bytes, form.cvName.ifBlank { "cv.pdf" }) },
                onDismiss = { cvOpen = false }
            )
        }
    }
}

// The section headings of the generated resume, taken from the app's own
// translations.
@Composable
fun resumeLabels(): List<String> = listOf(
    stringResource(Res.string.worker_about),
    stringResource(Res.string.worker_experience),
    stringResource(Res.string.worker_education),
    stringResource(Res.string.worker_skills),
    stringResource(Res.string.worker_languages),
    stringResource(Res.string.worker_licence),
    stringResource(Res.string.worker_types),
    stringResource(Res.string.worker_pay),
    stringResource(Res.string.worker_available)
)

// Maps the card onto the resume layout: a contact line of the non-blank phone,
// email and place joined by "·", and one section per label.
fun WorkerCard.toResumeDoc(name: String, labels: List<String>): ResumeDoc {
    // Blank parts are dropped before joining. A phone of 123, a blank email and a place of Town
    // give "123 · Town", and all-blank parts give an empty line.
    val contact = listOf(phone, email, place)
        .filter { it.isNotBlank() }
        .joinToString(" \u00b7 ")
    // Each section's index must match the order in resumeLabels, and fewer than nine labels throw
    // on access. Blank fields still get a section here.
    val sections = listOf(
        labels[0] to about,
        labels[1] to experience,
        labels[2] to education,
        labels[3] to skills,
        labels[4] to languages,
        labels[5] to licence,
        labels[6] to employmentTypes.joinToString(", "),
        labels[7] to expectedPay,
        labels[8] to availableFrom
    )
    // Photos and the CV bytes are not passed to the resume.
    return ResumeDoc(name, position, contact, sections, "homepage.example")
}
