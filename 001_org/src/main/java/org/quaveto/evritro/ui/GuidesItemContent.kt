/*
 * Draws one row of a lazy list of guide entries, picked by index from a fixed list. An entry with
 * a node becomes a business row with a photo tile, a title and an optional address. An entry
 * without a node becomes a title-and-domain block that opens through the entry itself. Profiles
 * come from a shared State map keyed by node, so reading it inside invoke ties each row to that
 * map's updates. Every row, whichever branch it takes, ends with the same inset divider.
 */
package org.quaveto.evritro.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.quaveto.evritro.core.GuideEntry
import org.quaveto.evritro.core.Profile
import org.quaveto.evritro.core.getAvatarBytes
import org.quaveto.evritro.ui.components.BytesImage
import org.quaveto.evritro.ui.theme.PsColors

/**
 * The instance itself serves as the item-content lambda, taking the item scope and an index, so it
 * can be handed straight to a lazy list builder.
 */
internal class GuidesItemContent(
    private val items: List<GuideEntry>,
    private val onOpenBusiness: (String) -> Unit,
    private val profilesState: State<Map<String, Profile>>
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // The index must be within items, or this lookup throws; the list's item count has to
        // match items.size.
        val item = items[index]
        val node = item.node
        if (node != null) {
            // This is null when the map has no profile for the node yet, or when the profile has
            // no business; the row still renders without them.
            val business = profilesState.value[node]?.business
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable(onClick = remember(onOpenBusiness, node) { GuidesBusinessOpenAction(onOpenBusiness, node) })
                    .padding(horizontal = 16.dp, vertical = 10.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Non-empty cover photo first, otherwise the profile avatar
                val cover = business?.cover?.bytes?.takeIf { it.isNotEmpty() }
                // The avatar is fetched only when there is no non-empty cover; if the profile is
                // absent as well, photo stays null.
                val photo = cover ?: profilesState.value[node]?.let { getAvatarBytes(it) }
                Box(
                    modifier = Modifier
                        .size(54.dp)
                        .clip(RoundedCornerShape(10.dp))
                        .background(PsColors.tileBg)
                        .border(1.5.dp, PsColors.frame, RoundedCornerShape(10.dp)),
                    contentAlignment = Alignment.Center
                ) {
                    BytesImage(photo, Modifier.fillMaxSize(), ContentScale.Crop) {}
                }
                Spacer(Modifier.width(12.dp))
                // weight(1f) gives the text the width left after the 54dp tile and 12dp spacer, so
                // long titles are cut with an ellipsis instead of pushing the row wider.
                Column(modifier = Modifier.weight(1f)) {
                    Text(item.title, color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    item.address?.let {
                        Text(it, color = amber, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    }
                }
            }
        } else {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable(onClick = remember(item) { OpenGuideUrlAction(item) })
                    .padding(horizontal = 16.dp, vertical = 12.dp)
            ) {
                // Link titles may wrap to two lines, while business titles are kept to one.
                Text(item.title, color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold, maxLines = 2, overflow = TextOverflow.Ellipsis)
                Text(item.domain, color = amber, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
        }
        // The divider starts 16dp in, matching the rows' horizontal padding.
        HorizontalDivider(Modifier.padding(start = 16.dp), color = PsColors.surfaceDark)
    }
}
