@file:JvmName("TabKt")

package org.quaveto.evritro.ui

// Default ordering for the tab bar, used by both [visibleTabs] and [allTabsOrdered].
// A saved order takes precedence over it.
private val DEFAULT_TAB_ORDER = listOf(
    Tab.Nearby,
    Tab.Public,
    Tab.Incoming,
    Tab.Albums,
    Tab.Favorites,
    Tab.PublicChat,
    Tab.VideoChats,
    Tab.Food,
    Tab.Orders,
    Tab.Taxi,
    Tab.Doctor,
    Tab.Lawyer,
    Tab.Work,
    Tab.Venues,
    Tab.Holiday,
    Tab.Pois,
    Tab.LostFound,
    Tab.Emergency,
    Tab.Guides,
    Tab.Computing,
    Tab.Spotreba,
    Tab.Incidents
)

// Names of the tabs that are hidden by default.
val DEFAULT_HIDDEN_TABS: Set<String> = setOf(
    Tab.PublicChat, Tab.VideoChats,
    Tab.Food, Tab.Orders, Tab.Taxi,
    Tab.Doctor, Tab.Lawyer, Tab.Work, Tab.Venues, Tab.Holiday,
    Tab.Guides, Tab.Emergency, Tab.LostFound, Tab.Pois
).map { it.name }.toSet()

// Tabs shown in the bar: the saved order first, then the rest of [DEFAULT_TAB_ORDER],
// then any remaining tabs. Hidden tabs are dropped, except Nearby, which is never hidden.
fun visibleTabs(
    promo: Boolean,
    usage: Map<String, Int> = emptyMap(),
    order: List<String> = emptyList(),
    hidden: Set<String> = emptySet()
): List<Tab> {
    // Saved names that match no entry are skipped, so stale names from renamed or removed tabs are
    // harmless.
    val custom = order.mapNotNull { name -> Tab.entries.find { it.name == name } }
    // For example, order ["Food", "Nearby"] gives Food, Nearby, Public, Incoming, Albums, and so
    // on.
    val ordered = custom + DEFAULT_TAB_ORDER.filterNot { it in custom }
    // With every entry listed in DEFAULT_TAB_ORDER this is empty. It only catches entries left out
    // of that list.
    val tail = Tab.entries.filterNot { it in custom || it in DEFAULT_TAB_ORDER }
    return (ordered + tail).filter { it == Tab.Nearby || it.name !in hidden }
}

// Same ordering as [visibleTabs] but with NO hidden filter.
fun allTabsOrdered(order: List<String>): List<Tab> {
    // This repeats the steps of visibleTabs, so the two must be changed together to keep the same
    // order.
    val custom = order.mapNotNull { name -> Tab.entries.find { it.name == name } }
    val ordered = custom + DEFAULT_TAB_ORDER.filterNot { it in custom }
    val tail = Tab.entries.filterNot { it in custom || it in DEFAULT_TAB_ORDER }
    return ordered + tail
}
