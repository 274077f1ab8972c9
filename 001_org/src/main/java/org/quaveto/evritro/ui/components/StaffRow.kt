/*
 * Draws a horizontally scrolling strip of circular staff tiles, with an optional add tile placed
 * first. Each StaffMember becomes one fixed-width column holding a ring with its photo or a person
 * icon, then a one-line name label. Taps and long presses on a tile report that member back
 * through the callbacks. The composable keeps no state of its own beyond what LazyRow keeps, so
 * each recomposition rebuilds the row from the given list.
 */
package org.quaveto.evritro.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.quaveto.evritro.core.StaffMember
import org.quaveto.evritro.ui.holdsHorizontalDrag
import org.quaveto.evritro.ui.theme.PsColors

private const val RING_DP: Int = 56 // staff tile ring diameter
private const val GAP_DP: Int = 10 // gap between staff ring tiles
private const val BORDER_DP: Int = 2 // ring border width
private const val NODE_LABEL_CHARS: Int = 6 // node prefix length used as a label

// Horizontal row of round staff avatars with an optional leading "+" tile (onAdd).
@Composable
fun StaffRow(
    staff: List<StaffMember>,
    onAdd: (() -> Unit)? = null,
    onClick: (StaffMember) -> Unit = {},
    onLongClick: ((StaffMember) -> Unit)? = null,
) {
    // With no staff and no add callback there is nothing to show, so the row emits no layout at
    // all and takes no space.
    if (staff.isEmpty() && onAdd == null) return
    LazyRow(
        modifier = Modifier.holdsHorizontalDrag(),
        horizontalArrangement = Arrangement.spacedBy(GAP_DP.dp),
    ) {
        if (onAdd != null) {
            // The fixed key "add" gives this tile an identity of its own, apart from the staff
            // tiles, which are keyed by node.
            item(key = "add") {
                Column(
                    modifier = Modifier.width(RING_DP.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // This is the same 56 dp circle as a staff tile, but it uses tileBg and has no
                    // border, and only a tap is handled.
                    Box(
                        modifier = Modifier
                            .size(RING_DP.dp)
                            .clip(CircleShape)
                            .background(PsColors.tileBg)
                            .combinedClickable(onClick = onAdd),
                        contentAlignment = Alignment.Center,
                    ) {
                        Icon(
                            imageVector = Icons.Rounded.Add,
                            contentDescription = null,
                            modifier = Modifier.size(24.dp),
                            tint = Color.White,
                        )
                    }
                    // This 4 dp spacer matches the one above a staff label, though the add tile
                    // has no label below it.
                    Spacer(Modifier.height(4.dp))
                }
            }
        }
        // Keys come from node, so node values must be distinct within the list, because LazyRow
        // rejects duplicate keys. Stable keys also let tiles keep their identity when the list is
        // reordered.
        items(staff, key = { it.node }) { m ->
            Column(
                modifier = Modifier.width(RING_DP.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The border follows the same CircleShape as the clip. When onLongClick is null,
                // null is passed on, so long presses get no handler.
                Box(
                    modifier = Modifier
                        .size(RING_DP.dp)
                        .clip(CircleShape)
                        .background(PsColors.surfaceDark)
                        .border(BORDER_DP.dp, PsColors.frame, CircleShape)
                        .combinedClickable(
                            onClick = { onClick(m) },
                            onLongClick = onLongClick?.let { cb -> { cb(m) } },
                        ),
                    contentAlignment = Alignment.Center,
                ) {
                    // Photo bytes are null when the member has no photo. The Person icon is passed
                    // to BytesImage as its trailing content.
                    BytesImage(
                        bytes = m.photo?.bytes,
                        modifier = Modifier.fillMaxSize().clip(CircleShape),
                        contentScale = ContentScale.Crop,
                    ) {
                        Icon(
                            imageVector = Icons.Rounded.Person,
                            contentDescription = null,
                            tint = PsColors.textSecondary,
                        )
                    }
                }
                Spacer(Modifier.height(4.dp))
                // The label falls back in order: a non-blank card full name, then a non-blank
                // name, then the first NODE_LABEL_CHARS characters of node. For example, no card,
                // a blank name and node "a1b2c3d4" give "a1b2c3", while a node shorter than six
                // characters is used whole.
                val label = m.card?.fullName()?.takeIf(String::isNotBlank)
                    ?: m.name.ifBlank { m.node.take(NODE_LABEL_CHARS) }
                // The label is kept to one line within the 56 dp column and ends with an ellipsis
                // when it is longer.
                Text(
                    text = label,
                    color = PsColors.textSecondary,
                    fontSize = 11.sp,
                    textAlign = TextAlign.Center,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
            }
        }
    }
}
