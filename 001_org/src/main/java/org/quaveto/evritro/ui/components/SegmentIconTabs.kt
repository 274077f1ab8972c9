/*
 * Draws a row of icon segment tabs whose selection is owned by the caller: the selected index
 * comes in as `selected`, and a tap or swipe only reports the new index through `onSelect`. The
 * public entry pads and hands off to a horizontally scrolling `LazyRow`, which scrolls the chosen
 * tab into view whenever it is partly hidden. A fixed-width variant fits every tab into the
 * available width instead. It asks `segmentsFitEqually` whether the widest bold label fits an
 * equal split, then either gives every button equal weight or lets the active one take its natural
 * width.
 */
package org.quaveto.evritro.ui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandHorizontally
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkHorizontally
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Folder
import androidx.compose.material.icons.outlined.Schedule
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.TextUnit
import org.jetbrains.compose.resources.stringResource
import org.jetbrains.compose.ui.tooling.preview.Preview
import org.quaveto.evritro.ui.tabSwipe
import org.quaveto.evritro.ui.preview.PsPreview
import org.quaveto.evritro.ui.theme.PsColors

/**
 * Adds 8dp horizontal and 6dp vertical padding around the scrolling row. The highlight only moves
 * once the caller feeds back the index it received in `onSelect`.
 */
@Composable
fun SegmentIconTabs(
    tabs: List<SegmentTab>,
    selected: Int,
    onSelect: (Int) -> Unit,
) {
    ScrollingTabs(
        tabs = tabs,
        selected = selected,
        modifier = Modifier.padding(horizontal = 8.dp, vertical = 6.dp),
        onSelect = onSelect
    )
}

/**
 * Segment tabs in one horizontally scrolling row, for more tabs than fit the width. Every tab shows
 * its icon and label; the selected one is filled with the accent and scrolled into view.
 */
@Composable
fun ScrollingTabs(
    tabs: List<SegmentTab>,
    selected: Int,
    modifier: Modifier = Modifier,
    onSelect: (Int) -> Unit,
) {
    // Remembered so the scroll offset survives recomposition and the effect below can read the
    // last layout.
    val listState = rememberLazyListState()
    // Brings the selected tab into view when it is chosen from outside the row (swipe, deep link),
    // but leaves the row where it is while that tab is fully visible.
    LaunchedEffect(selected, tabs.size) {
        // Skips an index with no tab, such as -1 or an index left over after the list shrank, so
        // there is no scroll target to look up.
        if (selected !in tabs.indices) return@LaunchedEffect
        val info = listState.layoutInfo
        val item = info.visibleItemsInfo.firstOrNull { it.index == selected }
        // Offsets are measured in the viewport's coordinates. For a viewport of 0..360 and an item
        // at offset 300 with size 100, the end is 400 > 360, so the item is clipped and the row
        // scrolls. An item missing from `visibleItemsInfo` also scrolls.
        if (item == null || item.offset < info.viewportStartOffset || item.offset + item.size > info.viewportEndOffset) {
            // Animates until the selected tab sits at the start of the viewport.
            listState.animateScrollToItem(selected)
        }
    }
    LazyRow(
        modifier = modifier.fillMaxWidth(),
        state = listState,
        horizontalArrangement = Arrangement.spacedBy(SEGMENT_GAP_DP.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        itemsIndexed(tabs) { i, t ->
            val isActive = i == selected
            // One content colour is shared by the icon and the label: black on the accent fill,
            // white on the chip background.
            val content = if (isActive) Color.Black else Color.White
            // Clip comes before `clickable` so the ripple stays inside the pill. Padding comes
            // after it, so the padded area is tappable too.
            Row(
                Modifier
                    .height(36.dp)
                    .clip(RoundedCornerShape(20.dp))
                    .background(if (isActive) PsColors.online else PsColors.chipBg)
                    .clickable { onSelect(i) }
                    .padding(horizontal = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(
                    imageVector = t.icon,
                    contentDescription = null,
                    modifier = Modifier.size(18.dp),
                    tint = content,
                )
                // Literal `text` wins over the string resource. When both are absent, or the text
                // is empty, the spacer and label are left out and the pill shows only its icon.
                val label = t.text ?: t.label?.let { stringResource(it) }
                if (!label.isNullOrEmpty()) {
                    Spacer(Modifier.width(6.dp))
                    Text(
                        text = label,
                        color = content,
                        fontSize = 14.sp,
                        fontWeight = if (isActive) FontWeight.Bold else FontWeight.Normal,
                        maxLines = 1,
                    )
                }
                // The badge comes after the label here. With badgeCount 3 it reads "● 3"; with
                // zero or a negative count it is a bare dot.
                if (t.badge) {
                    Spacer(Modifier.width(2.dp))
                    // A counted badge (the unseen mentions of a group tab) shows its count by the dot.
                    Text(text = if (t.badgeCount > 0) "● ${t.badgeCount}" else "●", color = PsColors.danger, fontSize = 9.sp)
                }
            }
        }
    }
}

/**
 * Keeps every tab within the row's width with no scrolling. Only the active tab shows its label,
 * animated in and out.
 */
@Composable
private fun SegmentIconTabsFixed(
    tabs: List<SegmentTab>,
    selected: Int,
    onSelect: (Int) -> Unit,
) {
    // Supplies `maxWidth` for the fit check; the outer 12dp padding is taken off before the
    // content sees it. Swipes step one tab at a time and stop at either end, and they are off when
    // there is a single tab.
    BoxWithConstraints(
        modifier =
            Modifier
                .fillMaxWidth()
                .tabSwipe(
                    enabled = tabs.size > 1,
                    onPrev = { if (selected > 0) onSelect(selected - 1) },
                    onNext = { if (selected < tabs.lastIndex) onSelect(selected + 1) },
                )
                .padding(horizontal = 12.dp),
    ) {
        // If every label fits in an equal split, all tabs share equal widths;
        // otherwise the active tab takes its natural width and the others
        // share the remaining space.
        val labels = tabs.map { t -> t.text ?: t.label?.let { stringResource(it) } ?: "" }
        // The same chrome is charged to every tab: 60dp when any tab has a badge, else 44dp. With
        // three tabs, a widest label of 80dp and no badges, the row needs (80 + 44) × 3 = 372dp.
        val stable = segmentsFitEqually(
            labels, tabs.size, maxWidth, fontSize = 14.sp,
            cellChrome = if (tabs.any { it.badge }) 60.dp else 44.dp,
        )
        Row(
            modifier = Modifier.fillMaxWidth().padding(vertical = 10.dp).height(36.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            tabs.forEachIndexed { i, t ->
                val isActive = i == selected
                // Each button: fully rounded at the bar's outer ends, straight
                // at every internal edge so adjacent buttons join flush.
                val shape =
                    when (i) {
                        // A lone tab also matches this branch first, so only its start corners are
                        // rounded.
                        0 -> RoundedCornerShape(topStart = 20.dp, bottomStart = 20.dp)
                        tabs.lastIndex ->
                            RoundedCornerShape(topEnd = 20.dp, bottomEnd = 20.dp)
                        else -> RoundedCornerShape(0.dp)
                    }
                Box(
                    modifier =
                        Modifier
                            .then(
                                if (stable || !isActive) {
                                    // In the equal mode every button has weight 1. Otherwise the
                                    // active button is unweighted, so `Row` measures it at its
                                    // natural width first and the inactive ones split what is
                                    // left.
                                    Modifier.weight(1f)
                                } else {
                                    Modifier
                                },
                            )
                            .fillMaxHeight()
                            .clip(shape)
                            .background(if (isActive) PsColors.online else PsColors.chipBg)
                            .clickable { onSelect(i) }
                            .padding(horizontal = 8.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    // The badge sits between the icon and the label in this variant, so it stays
                    // visible while the label collapses.
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(
                            imageVector = t.icon,
                            contentDescription = null,
                            modifier = Modifier.size(18.dp),
                            tint = if (isActive) Color.Black else Color.White,
                        )
                        if (t.badge) {
                            Spacer(Modifier.width(2.dp))
                            Text(
                                text = if (t.badgeCount > 0) "● ${t.badgeCount}" else "●",
                                color = PsColors.danger,
                                fontSize = 9.sp,
                            )
                        }
                        // Label to the right of the icon: expands in when the
                        // tab becomes active and shrinks away when deselected.
                        AnimatedVisibility(
                            visible = isActive,
                            enter =
                                expandHorizontally(animationSpec = tween(200)) +
                                    fadeIn(animationSpec = tween(200)),
                            exit =
                                shrinkHorizontally(animationSpec = tween(150)) +
                                    fadeOut(animationSpec = tween(150)),
                        ) {
                            // The label ellipsizes when the active button gets less than its
                            // natural width. The 14dp end padding keeps the text away from the
                            // button's edge.
                            Text(
                                text = t.text ?: t.label?.let { stringResource(it) }.orEmpty(),
                                color = Color.Black,
                                fontSize = 14.sp,
                                fontWeight = FontWeight.Bold,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                                modifier = Modifier.padding(start = 2.dp, end = 14.dp),
                            )
                        }
                    }
                }
            }
        }
    }
}

// Widest label (bold) padded with icon+badge chrome; if that times count
// fits in maxWidth they always fit (equal weights), so no stable-mode overflow.
@Composable
fun segmentsFitEqually(
    labels: List<String>,
    count: Int,
    maxWidth: Dp,
    fontSize: TextUnit,
    cellChrome: Dp,
): Boolean {
    // With no tabs there is nothing to split, so the check passes and skips measuring.
    if (count <= 0) return true
    val measurer = rememberTextMeasurer()
    val density = LocalDensity.current
    // Each label is measured in bold at the given size, and the widest pixel width is converted to
    // dp. For example, 210px at density 2.625 becomes 80dp. An empty label list gives 0dp.
    val maxTextDp =
        labels.maxOfOrNull { label ->
            measurer.measure(
                text = label,
                style = TextStyle(fontSize = fontSize, fontWeight = FontWeight.Bold),
            ).size.width
        }?.let { with(density) { it.toDp() } } ?: 0.dp
    // `count` is taken separately from `labels.size`, so the caller must pass the tab count. For
    // 372dp needed and a 360dp `maxWidth`, the result is false.
    return maxWidth >= (maxTextDp + cellChrome) * count
}

@Preview
@Composable
private fun SegmentIconTabsPreview() = PsPreview {
    // Two tabs built from an icon alone, wrapped in `remember` so the list is not rebuilt on
    // recomposition.
    val tabs = remember { listOf(SegmentTab(Icons.Outlined.Folder), SegmentTab(Icons.Outlined.Schedule)) }
    SegmentIconTabs(tabs, selected = 0, onSelect = {})
}

/**
 * The gap between pills in the scrolling row only. The fixed row has no gap, so its buttons meet
 * flush.
 */
private const val SEGMENT_GAP_DP = 2
