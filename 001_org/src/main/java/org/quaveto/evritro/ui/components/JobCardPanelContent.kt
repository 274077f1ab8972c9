/*
 * Renders the contents of a job post panel in two parts. JobCardPanel draws a read-only view of a
 * JobPost: a kind header, a clickable author row, the title and text, the worker card facts and
 * place/pay/employment/term facts. JobCardPanelContent holds the slot list, AppState and
 * callbacks, and its Content draws time slots grouped by day with the actions that depend on
 * whether the viewer owns the post (`mine`). Actions call AppState with `post.from` as the
 * recipient. After booking, Content calls `onBooked`. After sending, it shows a toast and calls
 * `onDismiss`. Adding slots only sets the shared `addSlots` flag to true.
 */
package org.quaveto.evritro.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Campaign
import androidx.compose.material.icons.rounded.Payments
import androidx.compose.material.icons.rounded.Place
import androidx.compose.material.icons.rounded.Schedule
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material.icons.rounded.Work
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.jetbrains.compose.resources.stringResource
import org.quaveto.evritro.core.JobPost
import org.quaveto.evritro.core.Profile
import org.quaveto.evritro.ui.amber
import org.quaveto.evritro.ui.employmentTypeLabel
import org.quaveto.evritro.ui.jobKindLabel
import org.quaveto.evritro.ui.theme.PsColors
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.worker_available
import evritro.shared.generated.resources.worker_education
import evritro.shared.generated.resources.worker_experience
import evritro.shared.generated.resources.worker_languages
import evritro.shared.generated.resources.worker_licence
import evritro.shared.generated.resources.worker_skills
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import org.quaveto.evritro.core.ChatMsg
import org.quaveto.evritro.core.JOB_SEEKING_KINDS
import org.quaveto.evritro.core.WorkerCard
import org.quaveto.evritro.core.formatLocalClock
import org.quaveto.evritro.ui.AppToast
import org.quaveto.evritro.vm.AppState
import evritro.shared.generated.resources.job_book_action
import evritro.shared.generated.resources.job_no_slots
import evritro.shared.generated.resources.job_slots_add
import evritro.shared.generated.resources.job_slots_title
import evritro.shared.generated.resources.sent
import evritro.shared.generated.resources.staff_cv_request
import evritro.shared.generated.resources.worker_send

/** Obsah panelu s inzerátem [JobPost]: hlavička s druhem inzerátu, řádek autora,
 * text inzerátu a strukturovaná fakta. Pro `kind == "employee"` řádek ukazuje
 * firmu autora a klik otevře jeho profil, jinak ukazuje pracovní kartu uchazeče
 * a klik otevře ji.
 */
@Composable
fun ColumnScope.JobCardPanel(
    job: JobPost,
    author: Profile?,
    onOpenAuthor: () -> Unit,
    onOpenCard: () -> Unit,
    offering: Boolean
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // The icon depends only on the `offering` argument, not on `job.kind`, so the caller must
        // keep the two consistent.
        Icon(
            imageVector = if (offering) Icons.Rounded.Campaign else Icons.Rounded.Search,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = amber
        )
        Spacer(Modifier.width(6.dp))
        Text(
            text = stringResource(jobKindLabel(job.kind)),
            color = amber,
            fontSize = 15.sp,
            fontWeight = FontWeight.Bold
        )
    }
    HorizontalDivider(
        modifier = Modifier.padding(vertical = 8.dp),
        color = amber
    )
    // This one flag picks the source for the whole author row: the author's business for
    // "employee" posts, otherwise the post's own worker card.
    val company = job.kind == "employee"
    val biz = author?.business
    val card = job.card
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .clickable(
                onClick = { if (company) onOpenAuthor() else onOpenCard() }
            )
            .padding(vertical = 2.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // An empty cover byte array is turned into null. The first card photo is passed through
        // unfiltered. The Avatar and its parent Row get the same click action.
        Avatar(
            thumb = if (company) biz?.cover?.bytes?.takeIf { it.isNotEmpty() }
            else card?.photos?.firstOrNull()?.bytes,
            size = 40.dp,
            online = false,
            onClick = { if (company) onOpenAuthor() else onOpenCard() }
        )
        Spacer(Modifier.width(10.dp))
        Column(modifier = Modifier.weight(1f)) {
            // A blank name becomes null, and `orEmpty` then shows an empty line. A post with no
            // author profile or no card still renders the row.
            val name = if (company) biz?.name?.takeIf { it.isNotBlank() }
            else card?.fullName()?.takeIf { it.isNotBlank() }
            Text(
                text = name.orEmpty(),
                color = Color.White,
                fontWeight = FontWeight.Bold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            if (company) {
                // Missing parts are dropped before joining. Address "Brno" with IČO "123" gives
                // "Brno · IČO 123". Only an IČO gives "IČO 123". Neither gives an empty string,
                // and the Text is skipped.
                val meta = listOfNotNull(
                    biz?.address?.takeIf { it.isNotBlank() },
                    biz?.ico?.takeIf { it.isNotBlank() }?.let { "IČO $it" }
                ).joinToString(" · ")
                if (meta.isNotEmpty()) {
                    Text(
                        text = meta,
                        color = PsColors.textSecondary,
                        fontSize = 12.sp,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2
                    )
                }
            }
        }
    }
    HorizontalDivider(
        modifier = Modifier.padding(vertical = 8.dp),
        color = PsColors.surfaceDark
    )
    Text(
        text = job.title,
        color = amber,
        fontSize = 18.sp,
        fontWeight = FontWeight.Bold
    )
    if (job.text.isNotBlank()) {
        Spacer(Modifier.height(6.dp))
        Text(
            text = job.text,
            color = Color.White,
            fontSize = 15.sp
        )
    }
    // This section depends only on `job.card` being present, not on the kind. Each of the six
    // label/value pairs is shown in this fixed order, and blank values are left out with their
    // labels.
    if (card != null) {
        HorizontalDivider(
            modifier = Modifier.padding(vertical = 8.dp),
            color = PsColors.surfaceDark
        )
        listOf(
            stringResource(Res.string.worker_experience) to card.experience,
            stringResource(Res.string.worker_education) to card.education,
            stringResource(Res.string.worker_skills) to card.skills,
            stringResource(Res.string.worker_languages) to card.languages,
            stringResource(Res.string.worker_licence) to card.licence,
            stringResource(Res.string.worker_available) to card.availableFrom
        ).forEach { (label, value) ->
            if (value.isNotBlank()) {
                Text(
                    text = label.uppercase(),
                    modifier = Modifier.padding(top = 6.dp),
                    color = PsColors.textMuted,
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Bold
                )
                Text(
                    text = value,
                    color = Color.White,
                    fontSize = 13.sp
                )
            }
        }
    }
    // A term is shown only for "employee" posts that have `termMonths`. `jobTermLabel` turns the
    // month count into a string resource.
    val term = if (job.kind == "employee") {
        job.termMonths?.let { stringResource(jobTermLabel(it)) }
    } else {
        null
    }
    // These conditions match the four fact rows below. The divider is drawn only when at least one
    // row will follow it.
    if (job.place.isNotBlank() || !job.pay.isNullOrBlank() || term != null ||
        job.employment.isNotBlank()
    ) {
        HorizontalDivider(
            modifier = Modifier.padding(vertical = 8.dp),
            color = PsColors.surfaceDark
        )
        if (job.place.isNotBlank()) FactRow(Icons.Rounded.Place, job.place)
        // `pay` is nullable, unlike `place` and `employment`, so null and blank are both filtered
        // here.
        job.pay?.takeIf { it.isNotBlank() }
            ?.let { FactRow(Icons.Rounded.Payments, it) }
        if (job.employment.isNotBlank()) {
            FactRow(
                Icons.Rounded.Work,
                stringResource(employmentTypeLabel(job.employment))
            )
        }
        if (term != null) FactRow(Icons.Rounded.Schedule, term)
    }
}

/**
 * Содержимое панели карточки работы: список слотов по дням и кнопки
 * действий (бронь слота, отправка карточки, запрос CV, добавление слотов).
 */
internal class JobCardPanelContent(
    private val slots: List<Long>,
    private val mine: Boolean,
    private val job: JobPost,
    private val state: AppState,
    private val post: ChatMsg,
    private val myCard: State<WorkerCard>,
    private val onDismiss: () -> Unit,
    private val askCardText: String,
    private val bookedText: String,
    private val onBooked: () -> Unit,
    private val addSlots: MutableState<Boolean>,
) {
    /**
     * Тело панели внутри колонки [JobCardPanel].
     */
    @Composable
    fun ColumnScope.Content() {
        // This method is an extension on ColumnScope, so it must be called from inside a Column
        // scope such as the one JobCardPanel runs in.
        Text(stringResource(Res.string.job_slots_title), color = PsColors.TextSecondary, fontSize = 13.sp)
        Spacer(Modifier.height(8.dp))
        // With no slots, only this message is shown. The booking hint below is also left out.
        if (slots.isEmpty()) {
            Text(stringResource(Res.string.job_no_slots), color = PsColors.TextMuted, fontSize = 13.sp)
        } else {
            // Слоты группируются по дню и выводятся рядами по 4.
            slots.groupBy { formatDate(it) }.forEach { (day, times) ->
                Text(
                    day,
                    Modifier.padding(top = 6.dp, bottom = 6.dp),
                    color = Color.White,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                )
                // `groupBy` keeps the first-seen order of days and times; no sorting happens here.
                // Six times on one day give rows of 4 and 2.
                times.chunked(4).forEach { row ->
                    Row(
                        Modifier.fillMaxWidth().padding(bottom = 8.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        // A chip is clickable only for viewers who do not own the post. A tap
                        // books the slot for `post.from` with a message of the form "<bookedText>
                        // <date> <clock>", then calls `onBooked`.
                        row.forEach { t ->
                            SlotChip(t, !mine) {
                                state.bookJobSlot(
                                    post.from,
                                    job,
                                    t,
                                    bookedText + " " + formatDate(t) + " " + formatLocalClock(t),
                                )
                                onBooked()
                            }
                        }
                        // Пустые места, чтобы неполный ряд сохранял ширину ячеек.
                        repeat(4 - row.size) {
                            // A row of 1 gets three weighted spacers, and a row of 3 gets one. A
                            // full row gets none.
                            Spacer(Modifier.weight(1f))
                        }
                    }
                }
            }
            // The booking hint appears only for non-owners and only when there is at least one
            // slot.
            if (!mine) {
                Text(stringResource(Res.string.job_book_action), color = PsColors.TextMuted, fontSize = 12.sp)
            }
        }
        if (!mine) {
            // `myCard.value` is read here to decide whether the button is shown. It is read again
            // on click, so the sent position reflects the card at tap time.
            if (job.kind in JOB_SEEKING_KINDS && myCard.value.isFilled) {
                Spacer(Modifier.height(10.dp))
                PillButton(Res.string.worker_send, true) {
                    // The message text is the viewer's position and the job title joined by an em
                    // dash, for example "Driver — Warehouse shift".
                    state.sendWorkerCard(post.from, myCard.value.position + " \u2014 " + job.title)
                    AppToast.show(Res.string.sent)
                    onDismiss()
                }
            }
            // Any kind other than "employee" offers a CV request. It can appear together with the
            // send-card button above.
            if (job.kind != "employee") {
                Spacer(Modifier.height(10.dp))
                PillButton(Res.string.staff_cv_request, true) {
                    state.requestWorkerCv(post.from, askCardText)
                    AppToast.show(Res.string.sent)
                    onDismiss()
                }
            }
        } else {
            // The owner gets only this button. It sets the shared flag and does not dismiss the
            // panel, so whatever observes `addSlots` must react.
            Spacer(Modifier.height(10.dp))
            PillButton(Res.string.job_slots_add, true) {
                addSlots.value = true
            }
        }
    }
}
