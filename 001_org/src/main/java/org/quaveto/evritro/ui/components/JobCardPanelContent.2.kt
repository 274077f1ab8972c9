package org.quaveto.evritro.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import org.jetbrains.compose.resources.stringResource
import org.quaveto.evritro.core.ChatMsg
import org.quaveto.evritro.core.JOB_SEEKING_KINDS
import org.quaveto.evritro.core.JobPost
import org.quaveto.evritro.core.WorkerCard
import org.quaveto.evritro.core.formatLocalClock
import org.quaveto.evritro.ui.AppToast
import org.quaveto.evritro.ui.theme.PsColors
import org.quaveto.evritro.vm.AppState

import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.job_book_action
import evritro.shared.generated.resources.job_no_slots
import evritro.shared.generated.resources.job_slots_add
import evritro.shared.generated.resources.job_slots_title
import evritro.shared.generated.resources.sent
import evritro.shared.generated.resources.staff_cv_request
import evritro.shared.generated.resources.worker_send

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
        Text(stringResource(Res.string.job_slots_title), color = PsColors.TextSecondary, fontSize = 13.sp)
        Spacer(Modifier.height(8.dp))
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
                // Days and times keep the order of slots, since groupBy preserves first occurrence
                // and nothing sorts them here; chunked(4) leaves a last row of 1 to 4 chips.
                times.chunked(4).forEach { row ->
                    Row(
                        Modifier.fillMaxWidth().padding(bottom = 8.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        row.forEach { t ->
                            SlotChip(t, !mine) {
                                // The confirmation text is built from the same timestamp t, as
                                // bookedText, the slot's date and its local clock time, separated
                                // by spaces.
                                state.bookJobSlot(
                                    post.from,
                                    job,
                                    t,
                                    bookedText + " " + formatDate(t) + " " + formatLocalClock(t),
                                )
                                // Runs right after the booking call, without waiting for or
                                // checking any result.
                                onBooked()
                            }
                        }
                        // Пустые места, чтобы неполный ряд сохранял ширину ячеек.
                        repeat(4 - row.size) {
                            Spacer(Modifier.weight(1f))
                        }
                    }
                }
            }
            if (!mine) {
                Text(stringResource(Res.string.job_book_action), color = PsColors.TextMuted, fontSize = 12.sp)
            }
        }
        // The action buttons render even when there are no slots; someone else's post gets sending
        // and request buttons, while the owner only gets the add-slots button.
        if (!mine) {
            // The card button appears only for job-seeking kinds and only once the user's own card
            // is filled.
            if (job.kind in JOB_SEEKING_KINDS && myCard.value.isFilled()) {
                Spacer(Modifier.height(10.dp))
                PillButton(Res.string.worker_send, true) {
                    // Sends the position and job title joined by an em dash, e.g. "Cook — Night
                    // shift".
                    state.sendWorkerCard(post.from, myCard.value.position + " \u2014 " + job.title)
                    AppToast.show(Res.string.sent)
                    onDismiss()
                }
            }
            // This is not exclusive with the card button above, so a seeking kind other than
            // "employee" shows both.
            if (job.kind != "employee") {
                Spacer(Modifier.height(10.dp))
                PillButton(Res.string.staff_cv_request, true) {
                    state.requestWorkerCv(post.from, askCardText)
                    AppToast.show(Res.string.sent)
                    onDismiss()
                }
            }
        } else {
            Spacer(Modifier.height(10.dp))
            PillButton(Res.string.job_slots_add, true) {
                // Only raises the flag and does not dismiss the panel, unlike the other actions.
                addSlots.value = true
            }
        }
    }
}
