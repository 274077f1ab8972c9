/*
 * A dropdown field for choosing one IncidentKind. A black rounded row shows the selected kind's
 * label and an arrow, and tapping it opens a menu listing every kind. Picking an entry reports it
 * through onSelect and closes the menu. The selection is owned by the caller, so the label changes
 * only when the caller passes the new kind back as selected.
 */
package org.quaveto.evritro.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ArrowDropDown
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.jetbrains.compose.resources.stringResource
import org.jetbrains.compose.ui.tooling.preview.Preview
import org.quaveto.evritro.core.IncidentKind
import org.quaveto.evritro.ui.amber
import org.quaveto.evritro.ui.label
import org.quaveto.evritro.ui.preview.PsPreview

@Composable
fun IncidentKindPicker(selected: IncidentKind, onSelect: (IncidentKind) -> Unit) {
    // Only the menu's open or closed flag lives here. It is remembered across recompositions and
    // starts closed again if the picker leaves composition.
    var menuExpanded by remember { mutableStateOf(false) }
    // The Box holds both the field and the menu so the DropdownMenu anchors to it and opens from
    // its top-start edge.
    Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {
        // The whole row is the tap target. clip comes before background and clickable so both the
        // fill and the touch ripple follow the rounded corners.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(FIELD_HEIGHT)
                .clip(RoundedCornerShape(8.dp))
                .background(Color.Black)
                .clickable { menuExpanded = true }
                .padding(horizontal = 10.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives the label all leftover width, which pushes the arrow icon to the
            // right edge.
            Text(
                text = stringResource(selected.label),
                modifier = Modifier.weight(1f),
                color = amber,
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold,
            )
            Icon(
                imageVector = Icons.Rounded.ArrowDropDown,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = amber,
            )
        }
        DropdownMenu(
            expanded = menuExpanded,
            onDismissRequest = { menuExpanded = false },
            shape = RoundedCornerShape(12.dp),
            containerColor = amber,
        ) {
            // Lists entries in declaration order, including the current one, which is marked only
            // by its SemiBold weight.
            IncidentKind.entries.forEach { incidentKindPickerItem ->
                DropdownMenuItem(
                    text = {
                        Text(
                            text = stringResource(incidentKindPickerItem.label),
                            color = Color.Black,
                            fontSize = 13.sp,
                            fontWeight = if (incidentKindPickerItem == selected)
                                FontWeight.SemiBold else FontWeight.Normal,
                        )
                    },
                    onClick = {
                        onSelect(incidentKindPickerItem)
                        menuExpanded = false
                    },
                )
            }
        }
    }
}

private val FIELD_HEIGHT = 34.dp

@Preview
@Composable
private fun IncidentKindPickerPreview() {
    PsPreview {
        // onSelect is a no-op here, so choosing an entry in the preview leaves the first kind
        // shown.
        IncidentKindPicker(selected = IncidentKind.entries.first(), onSelect = {})
    }
}
