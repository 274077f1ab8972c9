package org.quaveto.evritro.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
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
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.jetbrains.compose.resources.stringResource
import org.jetbrains.compose.ui.tooling.preview.Preview
import org.quaveto.evritro.ui.preview.PsPreview
import org.quaveto.evritro.ui.theme.PsColors
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.age_day
import evritro.shared.generated.resources.age_gate_blocked
import evritro.shared.generated.resources.age_gate_confirm
import evritro.shared.generated.resources.age_gate_enter
import evritro.shared.generated.resources.age_gate_privacy
import evritro.shared.generated.resources.age_gate_title
import evritro.shared.generated.resources.age_month
import evritro.shared.generated.resources.age_year

/**
 * Full-screen 18+ age gate. The viewer types their birth date (day / month / year)
 * and confirms it.
 *
 * - Opaque full-screen cover that swallows taps, so nothing underneath is reachable.
 * - On confirm, [onConfirm] receives year, month and day and decides:
 *   accept (returns `true`) or reject (returns `false`, a ✗ is shown). The UI only
 *   collects day/month/year — all the age logic lives in the caller.
 * - When [underage] is set, only the blocked message is shown.
 */
@Composable
fun AgeGate(
    underage: Boolean,
    onConfirm: (year: Int, month: Int, day: Int) -> Boolean,
) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
            // Swallow taps so nothing beneath the gate is reachable.
            .clickable { },
        contentAlignment = Alignment.Center,
    ) {
        Column(
            modifier = Modifier
                .padding(horizontal = 32.dp)
                .widthIn(max = 420.dp)
                // Lift the content above the on-screen keyboard so the date boxes and
                // the confirm button stay visible while it is open, scrolling if the
                // window is too short to fit both.
                .imePadding()
                .verticalScroll(rememberScrollState()),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = "18+",
                color = amber,
                fontSize = 46.sp,
                fontWeight = FontWeight.Black,
            )
            Spacer(Modifier.height(10.dp))
            Text(
                text = stringResource(Res.string.age_gate_title),
                color = Color.White,
                fontSize = 17.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
            )
            Spacer(Modifier.height(18.dp))

            // The date state below is remembered inside this branch. If [underage] turns true and
            // then false again, the boxes come back empty.
            if (underage) {
                Text(
                    text = stringResource(Res.string.age_gate_blocked),
                    color = PsColors.danger,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                )
            } else {
                Text(
                    text = stringResource(Res.string.age_gate_enter),
                    color = PsColors.textSecondary,
                )
                Spacer(Modifier.height(10.dp))

                var day by remember { mutableStateOf("") }
                var month by remember { mutableStateOf("") }
                var year by remember { mutableStateOf("") }
                // True when the last confirm was not accepted by [onConfirm]; shows a
                // quiet ✗ below the date boxes until a later confirm is accepted.
                var invalid by remember { mutableStateOf(false) }

                val focusDay = remember { FocusRequester() }
                val focusMonth = remember { FocusRequester() }
                val focusYear = remember { FocusRequester() }

                // Land the cursor in the day box as soon as the gate shows, so the keyboard comes
                // up and you can just start typing instead of tapping a field first.
                LaunchedEffect(Unit) {
                    // This runs once after the first composition, when the day box has attached
                    // [focusDay] through focusRequester.
                    focusDay.requestFocus()
                }

                // Empty or unparsable boxes reach [onConfirm] as 0, so day "7", month "" and year
                // "1990" arrive as (1990, 0, 7), and the caller must treat 0 as not a date. The ✗
                // flag is recomputed on every confirm, so a later accepted one clears it.
                val submit = {
                    invalid = onConfirm(
                        year.toIntOrNull() ?: 0,
                        month.toIntOrNull() ?: 0,
                        day.toIntOrNull() ?: 0,
                    ) != true
                }

                Row(
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    DateField(
                        submit = submit,
                        value = day,
                        onChange = { digits ->
                            val n = digits.toIntOrNull()
                            // Keep an empty box, a first keystroke, or a complete day in 1-31;
                            // anything else is dropped.
                            val keep = digits.isEmpty() ||
                                // Any single digit 0-9 is a valid start; a two-digit day
                                // still needs 1-31.
                                (digits.length == 1 && (n ?: -1) in 0..9) ||
                                (n != null && n in 1..31)
                            if (keep) {
                                // A rejected keystroke just leaves the old value. Typing "2" after
                                // "3" keeps "3" because 32 is past 31, and "00" keeps "0". A lone
                                // "0" to "3" stays and waits for a second digit.
                                day = digits
                                // Two digits only get here after passing the guard, so this moves
                                // on once the day is complete. A lone 1-3 does not move, because
                                // 10-31 are still possible.
                                if (digits.length == 2 && n in 1..31) {
                                    focusMonth.requestFocus()
                                } else if (n in 4..9) {
                                    // A second digit can't follow (4-9 would exceed 31), so
                                    // don't leave the cursor stuck — step straight to month.
                                    focusMonth.requestFocus()
                                }
                            }
                        },
                        label = stringResource(Res.string.age_day),
                        width = 64.dp,
                        max = 2,
                        focus = focusDay,
                        prev = null,
                        imeAction = ImeAction.Next,
                        next = focusMonth,
                    )
                    DateField(
                        submit = submit,
                        value = month,
                        onChange = { digits ->
                            val n = digits.toIntOrNull()
                            // Same guard as day, for months 1-12 and a skippable lead 0.
                            val keep = digits.isEmpty() ||
                                (digits.length == 1 && (n ?: -1) in 0..9) ||
                                (n != null && n in 1..12)
                            if (keep) {
                                // The box keeps "1" when "13" is typed. A lone "0" or "1" waits
                                // for a second digit, since 01-12 are still possible.
                                month = digits
                                if (digits.length == 2 && n in 1..12) {
                                    focusYear.requestFocus()
                                } else if (n in 2..9) {
                                    // Second digit can't follow (2-9 would exceed 12) — step to year.
                                    focusYear.requestFocus()
                                }
                            }
                        },
                        label = stringResource(Res.string.age_month),
                        width = 64.dp,
                        max = 2,
                        focus = focusMonth,
                        prev = focusDay,
                        imeAction = ImeAction.Next,
                        next = focusYear,
                    )
                    // The year has no range guard and no auto-advance. It is only capped at four
                    // digits by [max], and Done or Enter then confirms.
                    DateField(
                        submit = submit,
                        value = year,
                        onChange = { year = it },
                        label = stringResource(Res.string.age_year),
                        width = 92.dp,
                        max = 4,
                        focus = focusYear,
                        prev = focusMonth,
                        imeAction = ImeAction.Done,
                        next = null,
                    )
                }

                // The spacer is inside the check, so the gap only exists while the ✗ is shown.
                if (invalid) {
                    Spacer(Modifier.height(8.dp))
                    // Quiet bad-signal glyph — marks that the date was not accepted
                    // without printing "invalid date" text.
                    Icon(
                        imageVector = Icons.Rounded.Close,
                        contentDescription = null,
                        modifier = Modifier.size(20.dp),
                        tint = PsColors.danger,
                    )
                }

                Spacer(Modifier.height(16.dp))
                Text(
                    text = stringResource(Res.string.age_gate_privacy),
                    color = PsColors.textSecondary,
                    fontSize = 13.sp,
                    textAlign = TextAlign.Center,
                )
                Spacer(Modifier.height(20.dp))
                // Tapping here runs the same submit as Enter and the year box's Done action.
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(24.dp))
                        .background(amber)
                        .clickable { submit() }
                        .padding(horizontal = 42.dp, vertical = 12.dp),
                ) {
                    Text(
                        text = stringResource(Res.string.age_gate_confirm),
                        color = Color.Black,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold,
                    )
                }
            }
        }
    }
}

/**
 * One digit-only box with its label under it. [prev] is where Backspace in an empty box goes, and
 * [next] is where the IME Next action goes. Each is null at its end of the row: day has no prev
 * and year has no next.
 */
@Composable
private fun DateField(
    value: String,
    onChange: (String) -> Unit,
    label: String,
    width: Dp,
    max: Int,
    focus: FocusRequester,
    prev: FocusRequester?,
    imeAction: ImeAction,
    next: FocusRequester?,
    submit: () -> Unit,
) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        // Non-digits are stripped before the length cut, so pasting "12/05" gives "1205" and then
        // "12" in a two-digit box. Each onChange guard therefore only sees up to [max] digits.
        // onDone only fires where [imeAction] is Done (the year box), and onNext only where it is
        // Next.
        BasicTextField(
            value = value,
            onValueChange = { raw -> onChange(raw.filter { it.isDigit() }.take(max)) },
            modifier = Modifier
                .width(width)
                .focusRequester(focus)
                // Enter confirms the whole gate (showing ✗ if the date is not accepted).
                .onPreviewKeyEvent { ev ->
                    if (ev.type != KeyEventType.KeyDown) {
                        false
                    } else when {
                        // This runs in the preview pass, so Enter confirms from any box, including
                        // day and month, whose IME action is Next. Returning true keeps the field
                        // from also handling the key. Only key-down gets this far, so one press
                        // submits once, not again on key-up.
                        ev.key == Key.Enter || ev.key == Key.NumPadEnter -> {
                            submit(); true
                        }
                        // Backspace on an empty box steps back to the previous field
                        // (e.g. month -> day).
                        ev.key == Key.Backspace && value.isEmpty() && prev != null -> {
                            prev.requestFocus(); true
                        }
                        else -> false
                    }
                }
                .clip(RoundedCornerShape(12.dp))
                .background(chipBg)
                .padding(vertical = 12.dp),
            textStyle = TextStyle(
                color = Color.White,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
            ),
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Number,
                imeAction = imeAction,
            ),
            keyboardActions = KeyboardActions(
                onDone = { submit() },
                onNext = { next?.requestFocus() },
            ),
            singleLine = true,
            cursorBrush = SolidColor(amber),
        )
        Spacer(Modifier.height(4.dp))
        Text(text = label, color = PsColors.textMuted, fontSize = 12.sp)
    }
}

@Preview
@Composable
private fun AgeGatePreview() {
    // Every date is accepted here, so the ✗ never appears in this preview.
    PsPreview { AgeGate(underage = false, onConfirm = { _, _, _ -> true }) }
}

@Preview
@Composable
private fun AgeGateUnderagePreview() {
    // With underage set, only the blocked message renders and onConfirm is never called.
    PsPreview { AgeGate(underage = true, onConfirm = { _, _, _ -> true }) }
}
