package org.quaveto.evritro.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import org.quaveto.evritro.core.GuideCategory
import org.quaveto.evritro.core.GuideEntry
import org.quaveto.evritro.core.OsmGuides
import org.quaveto.evritro.core.httpGetBytes
import org.quaveto.evritro.ui.components.EmptyListIcon
import org.quaveto.evritro.ui.components.SegmentIconTabs
import org.quaveto.evritro.ui.components.framedPanel
import org.quaveto.evritro.ui.theme.PsColors
import org.quaveto.evritro.vm.AppState

/** Size cap of one Overpass answer. */
private const val GUIDES_MAX_BYTES = 1024 * 1024

/**
 * The Guides tab: its category bar (guidesSubTabs) over the venues of the chosen category near the
 * own position (OsmGuides); a tap opens the venue's link, or a business's page through [onOpenBusiness].
 */
@Composable
fun GuidesScreen(state: AppState, sub: Int, onSub: (Int) -> Unit, onOpenBusiness: (String) -> Unit) {
    val profiles = state.profiles.collectAsState()
    val i = sub.coerceIn(0, guidesSubTabs.lastIndex)
    val category = guidesSubCategories[i]
    // Null while loading; empty when the position or every Overpass mirror failed.
    var items by remember(category) { mutableStateOf<List<GuideEntry>?>(null) }
    LaunchedEffect(category) {
        items = state.currentOrLastLocation()?.let { loadGuides(category, it.lat, it.lng) }.orEmpty()
    }
    Column(Modifier.fillMaxSize().background(PsColors.frame)) {
        SegmentIconTabs(guidesSubTabs, i, onSub)
        Box(Modifier.weight(1f).fillMaxWidth().framedPanel().testTag("guides_${category.code}"), Alignment.Center) {
            val list = items
            if (list.isNullOrEmpty()) EmptyListIcon(loading = list == null)
            else LazyColumn(Modifier.fillMaxSize()) {
                items(list.size, GuidesItemsKey({ it.title }, list), GuidesItemsContentType(GuidesItemsNoKey, list)) { i ->
                    GuidesItemContent(list, onOpenBusiness, profiles)(this, i)
                }
            }
        }
    }
}

/** The venues of [category] near ([lat], [lon]) from the first Overpass mirror that answers. */
private suspend fun loadGuides(category: GuideCategory, lat: Double, lon: Double): List<GuideEntry> =
    OsmGuides.queryUrls(category, lat, lon).firstNotNullOfOrNull { url ->
        httpGetBytes(url, GUIDES_MAX_BYTES)?.let { OsmGuides.parse(it.decodeToString(), lat, lon) }
    }.orEmpty()
