/*
 * Renders a labelled, horizontally scrolling row of chips. The chips come from the given options
 * plus any selected values not among them, and a leading "+" chip opens a dialog for typing a
 * custom value. Tapping a chip or confirming the dialog reports a key through onToggle, and the
 * caller passes the new selection back in as selected. The chip order is local state that is
 * rebuilt whenever selected changes and rewritten by drag moves; when onReorder is given, it
 * receives that order each time a drag stops.
 */
package org.quaveto.evritro.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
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
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.jetbrains.compose.resources.stringResource
import org.jetbrains.compose.ui.tooling.preview.Preview
import org.quaveto.evritro.core.SuperPromo
import org.quaveto.evritro.ui.preview.PsPreview
import org.quaveto.evritro.ui.theme.PsColors
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.word_not_allowed
import sh.calvin.reorderable.ReorderableItem
import sh.calvin.reorderable.rememberReorderableLazyListState

// Grupo de chips em lista horizontal, com diálogo para adicionar valores custom.
@Composable
fun ChipGroup(
    label: String,
    options: Map<String, String>,
    selected: List<String>,
    onToggle: (String) -> Unit,
    onReorder: ((List<String>) -> Unit)? = null,
    blockMarker: Boolean = false,
) {
    // Controls whether the add dialog is shown; only the "+" chip sets it to true.
    var showAdd by remember { mutableStateOf(false) }
    // Text typed in the dialog. A plain dismiss keeps it, and only a confirm that is not rejected
    // clears it.
    var custom by remember { mutableStateOf("") }
    // Set when a confirmed value is blocked, and cleared on any edit so the warning disappears
    // while typing.
    var rejected by remember { mutableStateOf(false) }
    // Inclui valores custom que só existem em `selected`.
    val all = options + selected.filterNot { it in options }.associateWith { it }
    // Selecionados primeiro, depois o resto na ordem original; re-derivado
    // quando a seleção muda.
    var order by remember(selected) {
        // For example, options A, B, C with selected ["C", "x"] gives all = {A, B, C, x} and order
        // [C, x, A, B]. Because the state is keyed on selected, a new selection list replaces any
        // local drag order.
        mutableStateOf(selected + all.keys.filterNot { it in selected })
    }
    Column(horizontalAlignment = Alignment.Start) {
        Text(label, fontSize = 12.sp, color = Color.Gray)
        Spacer(Modifier.height(4.dp))

        // Lista horizontal sempre scrolla. O callback onReorder só é chamado quando passado.
        val listState = rememberLazyListState()
        val reorderState = rememberReorderableLazyListState(
            lazyListState = listState,
            onMove = { from, to ->
                // índice 0 é o botão "+", por isso o deslocamento de 1
                val f = from.index - 1
                val t = to.index - 1
                if (f in order.indices && t in order.indices) {
                    // Moves the dragged key from f to t. For example, order [C, A, B] with
                    // from.index 1 and to.index 3 gives f 0, t 2 and the new order [A, B, C].
                    // Moves that involve the "+" item fall outside order's indices and are
                    // ignored.
                    order = order.toMutableList().apply { add(t, removeAt(f)) }
                }
            },
        )
        LazyRow(
            state = listState,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            modifier = Modifier.holdsHorizontalDrag().wheelScrollsRow(listState),
        ) {
            // The "+" chip is not wrapped in ReorderableItem and has no drag handle, so it stays
            // first.
            item {
                Box(
                    modifier = Modifier
                        .background(chipBg, RoundedCornerShape(20.dp))
                        .border(1.dp, Color(0xFF2E2E2E), RoundedCornerShape(20.dp))
                        .clickable { showAdd = true }
                        .padding(horizontal = 14.dp, vertical = 8.dp),
                ) { Text("+", color = Color.Gray) }
            }
            // Each key serves as the item key for both the row and ReorderableItem, which lets the
            // reorder state follow a chip while it moves.
            items(order, key = { it }) { key ->
                val text = all[key] ?: key
                // The drag handle is attached only when onReorder is non-null. On drag stop it
                // sends order as onMove has already rewritten it. The colour checks dragging
                // first, then selected, then unselected.
                ReorderableItem(reorderState, key = key) { isDragging ->
                    Box(
                        modifier = Modifier
                            .then(
                                if (onReorder != null) Modifier.draggableHandle(
                                    onDragStopped = { onReorder(order) },
                                ) else Modifier,
                            )
                            .background(
                                if (isDragging) Color(0xFF1A3A1A)
                                else if (selected.contains(key)) Color(0xFF4CAF50)
                                else Color(0xFF1E1E1E),
                                RoundedCornerShape(20.dp),
                            )
                            .clip(RoundedCornerShape(20.dp))
                            .clickable { onToggle(key) }
                            .padding(horizontal = 14.dp, vertical = 8.dp),
                    ) { Text(text, color = Color.White) }
                }
            }
        }
    }

    if (showAdd) {
        AlertDialog(
            onDismissRequest = { showAdd = false },
            confirmButton = {
                TextButton(onClick = {
                    val v = custom.replace(",", " ").trim()
                    if (blockMarker && SuperPromo.isMarker(v)) {
                        // Blocked values keep the dialog open with the typed text intact and show
                        // the warning below the field.
                        rejected = true
                    } else if (v.isNotEmpty()) {
                        // Commas become spaces before trimming, so " a,b " is sent as "a b". On
                        // success the field, the warning and the dialog are all reset.
                        onToggle(v)
                        custom = ""; rejected = false; showAdd = false
                    } else {
                        // A blank or comma-only entry just closes the dialog without calling
                        // onToggle.
                        custom = ""; showAdd = false
                    }
                }) { Text("Adicionar") }
            },
            title = { Text(label, color = Color.White) },
            text = {
                Column {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(12.dp))
                            .background(chipBg)
                            .padding(12.dp),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        // Input is cut to its first 30 characters on every change, so pasting 40
                        // characters keeps only 30.
                        BasicTextField(
                            value = custom,
                            onValueChange = { custom = it.take(30); rejected = false },
                            modifier = Modifier.fillMaxWidth(),
                            textStyle = TextStyle(color = Color.White),
                            singleLine = true,
                            cursorBrush = SolidColor(Color.White),
                        )
                    }
                    // Shown only after a blocked confirm and until the next edit.
                    if (rejected) {
                        Text(
                            stringResource(Res.string.word_not_allowed),
                            color = PsColors.Danger,
                            fontSize = 12.sp,
                            modifier = Modifier.padding(top = 8.dp),
                        )
                    }
                }
            },
            containerColor = PsColors.Surface,
        )
    }
}

@Preview
@Composable
private fun ChipGroupPreview() = PsPreview {
    var sel by remember { mutableStateOf(listOf("A")) }
    val opts = mapOf("A" to "Action", "B" to "Drama", "C" to "Comedy")
    // Acts as a caller that owns the selection: toggling adds or removes the key. Starting from
    // ["A"], Action is shown first and highlighted.
    ChipGroup("Genres", opts, sel, onToggle = { k -> sel = if (k in sel) sel - k else sel + k })
}
