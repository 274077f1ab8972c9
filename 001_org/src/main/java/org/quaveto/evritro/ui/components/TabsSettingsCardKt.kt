package org.quaveto.evritro.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import org.quaveto.evritro.core.PaidFeature
import org.quaveto.evritro.ui.Tab
import org.quaveto.evritro.ui.allTabsOrdered
import org.quaveto.evritro.ui.chipBg
import org.quaveto.evritro.vm.AppState
import sh.calvin.reorderable.ReorderableItem
import sh.calvin.reorderable.rememberReorderableLazyListState

/** Height of one settings row (drag handle + reorderable name). */
const val ROW_DP = 52
/**
 * Settings card that lists all tabs and lets the user reorder them by
 * dragging, and hide/show each one with a toggle. Paid-only tabs show a
 * locked chip, which runs [onPay] to purchase.
 */
@Composable
fun TabsSettingsCard(state: AppState, onPay: (PaidFeature) -> Unit = {}) {
val order by state.tabOrder.collectAsState()
val hidden by state.hiddenTabs.collectAsState()
// Local copy of the order that drags edit. It is rebuilt whenever the stored order changes, which
// discards any move not yet saved.
val rows = remember(order) { mutableStateOf<List<Tab>>(allTabsOrdered(order)) }
val listState: LazyListState = rememberLazyListState()
val reorderState = rememberReorderableLazyListState(listState) { from, to ->
    val list = rows.value
    // A move with an index outside the current rows is ignored instead of throwing.
    if (from.index in list.indices && to.index in list.indices) {
        val mutable = list.toMutableList()
        // The row is removed before it is inserted, so moving 0 to 2 in [A, B, C] gives [B, C, A].
        mutable.add(to.index, mutable.removeAt(from.index))
        rows.value = mutable
    }
}
// The list is sized to fit every row, so it never scrolls.
val listHeight = (rows.value.size * ROW_DP + LIST_PAD_DP * 2).dp
// For example, 3 rows give 3 × 52 + 2 × 6 = 168 dp.
LazyColumn(
modifier = Modifier
.fillMaxWidth()
.height(listHeight)
.clip(RoundedCornerShape(12.dp))
.background(chipBg)
.padding(LIST_PAD_DP.dp),
state = listState
) {
// Tab names are the keys here and in ReorderableItem, so they must be unique. The shared key lets
// a dragged row keep its identity.
items(rows.value, key = { it.name }) { tab ->
ReorderableItem(reorderState, key = tab.name) {
// The new order is persisted once a drag ends.
val save = remember(state, rows) { SaveTabOrderAction(state, rows) }
Row(
modifier = Modifier.fillMaxWidth().height(ROW_DP.dp),
verticalAlignment = Alignment.CenterVertically
) {
Text(
text = tab.name,
modifier = Modifier.weight(1f).draggableHandle(onDragStopped = save)
)
val feature = tab.paidFeature
// Paid tabs get a purchase button instead of a switch, so they cannot be hidden here.
if (feature != null) {
TextButton(onClick = PayFeatureAction(onPay, feature)) { Text("\uD83D\uDD12") }
} else {
Switch(checked = tab.name !in hidden, onCheckedChange = TabHiddenToggle(state, tab))
}
}
}
}
}
Spacer(Modifier.height(8.dp))
}
/**
 * Padding on each side, which listHeight counts twice.
 */
private const val LIST_PAD_DP = 6
