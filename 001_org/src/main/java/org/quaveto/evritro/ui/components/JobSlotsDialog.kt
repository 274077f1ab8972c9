package org.quaveto.evritro.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch
import org.jetbrains.compose.resources.stringResource
import org.quaveto.evritro.core.ChatMsg
import org.quaveto.evritro.core.formatLocalClock
import org.quaveto.evritro.core.nowMillis
import org.quaveto.evritro.ui.amber
import org.quaveto.evritro.ui.chipBg
import org.quaveto.evritro.ui.theme.PsColors
import org.quaveto.evritro.vm.AppState
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.cancel
import evritro.shared.generated.resources.job_slots_add
import evritro.shared.generated.resources.save
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId

/** Days ahead offered for new slots, today included. */
private const val SLOT_DAYS = 7
/** Working hours in which slots are offered: from FIRST_HOUR to LAST_HOUR. */
private const val FIRST_HOUR = 8
private const val LAST_HOUR = 20
private const val SLOT_COLUMNS = 4

/**
 * Slot editor for own job post [post]: pick a day and the start times to add. Saving republishes
 * the post with the added slots (the old copy is deleted); bookings keep matching by the job's
 * post id.
 */
@Composable
fun JobSlotsDialog(state: AppState, post: ChatMsg, onDismiss: () -> Unit) {
    val job = post.job ?: return
    val zone = ZoneId.systemDefault()
    val today = LocalDate.now(zone)
    var day by remember { mutableStateOf(0) }
    var picked by remember { mutableStateOf<Set<Long>>(emptySet()) }
    val step = job.slotMin.coerceAtLeast(1) * 60_000L
    val dayStart = today.plusDays(day.toLong()).atStartOfDay(zone).toInstant().toEpochMilli()
    val now = nowMillis()
    val times = generateSequence(dayStart + FIRST_HOUR * 3_600_000L) { it + step }
        .takeWhile { it < dayStart + LAST_HOUR * 3_600_000L }
        .filter { it > now && it !in job.slots }
        .toList()

    AlertDialog(
        onDismissRequest = onDismiss,
        containerColor = PsColors.surface,
        confirmButton = {
            TextButton(
                onClick = {
                    state.scope.launch {
                        state.deletePublicPost(post.publicUuid).join()
                        state.sendPublic(post.text.orEmpty(), job = job.copy(slots = (job.slots + picked).distinct().sorted()))
                    }
                    onDismiss()
                },
                enabled = picked.isNotEmpty(),
                modifier = Modifier.testTag("jobSlotsSave"),
            ) { Text(stringResource(Res.string.save), color = if (picked.isNotEmpty()) PsColors.accent else PsColors.textMuted) }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text(stringResource(Res.string.cancel), color = PsColors.textSecondary) }
        },
        title = { Text(stringResource(Res.string.job_slots_add), color = Color.White) },
        text = {
            Column(Modifier.fillMaxWidth().verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                (0 until SLOT_DAYS).chunked(SLOT_COLUMNS).forEach { row ->
                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        row.forEach { d ->
                            val at = today.plusDays(d.toLong()).atStartOfDay(zone).toInstant().toEpochMilli()
                            Chip(formatDate(at), d == day, "jobSlotDay$d") { day = d }
                        }
                        repeat(SLOT_COLUMNS - row.size) { Spacer(Modifier.weight(1f)) }
                    }
                }
                times.chunked(SLOT_COLUMNS).forEach { row ->
                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        row.forEach { t ->
                            Chip(formatLocalClock(t), t in picked, "jobSlot${Instant.ofEpochMilli(t).atZone(zone).toLocalTime()}") {
                                picked = if (t in picked) picked - t else picked + t
                            }
                        }
                        repeat(SLOT_COLUMNS - row.size) { Spacer(Modifier.weight(1f)) }
                    }
                }
            }
        },
    )
}

@Composable
private fun RowScope.Chip(text: String, on: Boolean, tag: String, onClick: () -> Unit) {
    Box(
        Modifier.weight(1f).clip(RoundedCornerShape(12.dp)).background(chipBg)
            .border(1.dp, if (on) amber else PsColors.divider, RoundedCornerShape(12.dp))
            .clickable(onClick = onClick).testTag(tag).padding(vertical = 10.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(text, color = if (on) Color.White else PsColors.textSecondary, fontSize = 13.sp, maxLines = 1)
    }
}
