/*
 * Draws one row of a reorderable tab list and connects its drag, pay-prompt and switch gestures to
 * app state. Each instance holds the app state, the shared list of rows, its tab, the pay callback
 * and the set of hidden tab names. When a drag stops, the event goes to a SaveTabOrderAction built
 * from the state and that same rows list. The switch reads the hidden names by the tab's name and
 * sends changes to a TabHiddenToggle.
 */
package org.quaveto.evritro.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.DragHandle
import androidx.compose.material3.Icon
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import org.jetbrains.compose.resources.stringResource
import org.quaveto.evritro.core.PaidFeature
import org.quaveto.evritro.platformName
import org.quaveto.evritro.ui.Tab
import org.quaveto.evritro.ui.amber
import org.quaveto.evritro.ui.theme.PsColors
import org.quaveto.evritro.vm.AppState
import sh.calvin.reorderable.ReorderableCollectionItemScope

/**
 * The row content of the reorderable tab list: a drag handle (on the whole
 * row), the tab icon + label, and an enable switch. Nearby is always on and
 * its switch is disabled. Rows of locked paid tabs dim their label, disable
 * their switch and call `onPay` with the tab's feature when clicked.
 */
internal class TabsSettingsCardRowLambda(private val state: AppState, private val rows: MutableState<List<Tab>>, private val tab: Tab, private val onPay: (PaidFeature) -> Unit, private val hidden: State<Set<String>>) {
    @Composable
    operator fun invoke(scope: ReorderableCollectionItemScope, it: Boolean) {
        // This is keyed on state and rows, so the same callback object survives recomposition and
        // is rebuilt only when either of them changes.
        val save = remember(state, rows) {
            SaveTabOrderAction(state, rows)
        }
        val feature = tab.paidFeature
        // A tab with no paid feature is never locked. A tab with a paid feature is locked until
        // the state reports that feature as unlocked.
        val locked = feature != null && !state.featureUnlocked(feature)
        // Desktop drags directly, other platforms need a long press first.
        val dragHandle = with(scope) {
            if (platformName().startsWith("Desktop")) {
                Modifier.draggableHandle(onDragStopped = save)
            } else {
                Modifier.longPressDraggableHandle(onDragStopped = save)
            }
        }
        // The null check is repeated so the compiler smart-casts the feature to a non-null
        // PaidFeature for PayFeatureAction, even though locked already implies it.
        val rowClickable = if (locked && feature != null) {
            Modifier.clickable(
                onClick = remember(onPay, feature) { PayFeatureAction(onPay, feature) }
            )
        } else {
            Modifier
        }
        // The drag handle and click modifiers come before padding. This makes the gestures cover
        // the whole 52dp row, horizontal padding included.
        val rowModifier = Modifier
            .fillMaxWidth()
            .height(52.dp)
            .then(dragHandle)
            .then(rowClickable)
            .padding(horizontal = 8.dp)
        Row(
            modifier = rowModifier,
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) { // this: RowScope
            Icon(
                imageVector = Icons.Rounded.DragHandle,
                contentDescription = null,
                modifier = Modifier.size(22.dp),
                tint = PsColors.textSecondary
            )
            Spacer(modifier = Modifier.width(10.dp))
            Icon(
                imageVector = tab.icon,
                contentDescription = null,
                modifier = Modifier.size(22.dp),
                tint = amber
            )
            Spacer(modifier = Modifier.width(10.dp))
            // The weight takes up the width left over, which pushes the switch to the end of the
            // row. A long label is cut to one line with an ellipsis.
            Text(
                modifier = Modifier.weight(1f),
                text = stringResource(resource = tab.label),
                color = if (locked) PsColors.textSecondary else Color.White,
                fontWeight = FontWeight.Bold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            // Other tabs are checked unless their name is in the hidden set. For example, if the
            // hidden set is {"X"}, a tab named X shows unchecked.
            val checked = tab == Tab.Nearby || !hidden.value.contains(element = tab.name)
            // Both Nearby and locked tabs get a disabled switch, so a locked row reacts to a tap
            // only through the row-wide pay click.
            val enabled = tab != Tab.Nearby && !locked
            val colors = SwitchDefaults.colors(
                checkedThumbColor = Color.Black,
                checkedTrackColor = amber
            )
            // This is keyed on state and tab, so the toggle callback stays the same across
            // recompositions of this row.
            val onCheckedChange = remember(state, tab) {
                TabHiddenToggle(state, tab)
            }
            Switch(
                checked = checked,
                onCheckedChange = onCheckedChange,
                enabled = enabled,
                colors = colors
            )
        }
    }
}
