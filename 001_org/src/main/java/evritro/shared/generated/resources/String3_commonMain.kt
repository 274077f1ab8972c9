/*
 * Declares lazily built string handles for the keys me_suffix through partners_devices and
 * registers them by key in a caller-supplied map, the same way String2_commonMain.kt does. Every
 * handle here points into one unbroken stretch of the shared values file, from 8212 to 10847. That
 * stretch begins two bytes after manual_location_not_found ends, at 8211 - 1 + 2. MD is private to
 * this file, so each file's copy of the same name does not clash with the other. Calling
 * _collectCommonMainString3Resources forces every lazy handle here to be built.
 */
@file:OptIn(org.jetbrains.compose.resources.InternalResourceApi::class)

package evritro.shared.generated.resources

import kotlin.OptIn
import kotlin.String
import kotlin.collections.MutableMap
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceContentHash
import org.jetbrains.compose.resources.ResourceItem
import org.jetbrains.compose.resources.StringResource

/**
 * All strings share one values file; each item reads only its own line of it, by byte offset
 * and size.
 */
private const val MD: String = "composeResources/evritro.shared.generated.resources/"

/**
 * me_suffix picks up the low run of the values file at 8212 = 8154 + 57 + 1, continuing the chain
 * from manual_location_not_found. 8212 + 25 = 8237, so media starts at 8238.
 */
@delegate:ResourceContentHash(-2084633536)
internal val Res.string.me_suffix: StringResource by lazy {
      StringResource("string:me_suffix", "me_suffix", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 8212, 25)))
    }

@delegate:ResourceContentHash(653567017)
internal val Res.string.media: StringResource by lazy {
      StringResource("string:media", "media", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 8238, 21)))
    }

/**
 * At 103 bytes, this is one of the two ranges here longer than 100 bytes. 8260 + 103 = 8363, and
 * menu_delete starts at 8364.
 */
@delegate:ResourceContentHash(-1961152477)
internal val Res.string.media_owner_offline: StringResource by lazy {
      StringResource("string:media_owner_offline", "media_owner_offline", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 8260, 103)))
    }

/**
 * The menu_ starts chain as 8364, 8392, 8438, 8480, 8513, each the previous start plus its size
 * plus one. For example, 8392 + 45 + 1 = 8438.
 */
@delegate:ResourceContentHash(-866087866)
internal val Res.string.menu_delete: StringResource by lazy {
      StringResource("string:menu_delete", "menu_delete", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 8364, 27)))
    }

@delegate:ResourceContentHash(-1550154282)
internal val Res.string.menu_favorite: StringResource by lazy {
      StringResource("string:menu_favorite", "menu_favorite", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 8392, 45)))
    }

@delegate:ResourceContentHash(-1467841664)
internal val Res.string.menu_open_profile: StringResource by lazy {
      StringResource("string:menu_open_profile", "menu_open_profile", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 8438, 41)))
    }

@delegate:ResourceContentHash(2111291902)
internal val Res.string.menu_unblock: StringResource by lazy {
      StringResource("string:menu_unblock", "menu_unblock", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 8480, 32)))
    }

@delegate:ResourceContentHash(1821131207)
internal val Res.string.menu_unfavorite: StringResource by lazy {
      StringResource("string:menu_unfavorite", "menu_unfavorite", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 8513, 55)))
    }

/**
 * missed_call covers 8569 to 8603, and missed_title starts at 8605. Every declaration in this file
 * carries ResourceContentHash on its delegate field.
 */
@delegate:ResourceContentHash(2069117277)
internal val Res.string.missed_call: StringResource by lazy {
      StringResource("string:missed_call", "missed_call", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 8569, 35)))
    }

@delegate:ResourceContentHash(-1026449835)
internal val Res.string.missed_title: StringResource by lazy {
      StringResource("string:missed_title", "missed_title", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 8605, 40)))
    }

/**
 * The movies_ ranges start at 8646, 8669, 8723 and 8770. The first is 8646 + 22 + 1 = 8669, so a
 * change to one size shifts every later start by the same amount.
 */
@delegate:ResourceContentHash(-2078491341)
internal val Res.string.movies_pin: StringResource by lazy {
      StringResource("string:movies_pin", "movies_pin", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 8646, 22)))
    }

@delegate:ResourceContentHash(-632603393)
internal val Res.string.movies_pinned: StringResource by lazy {
      StringResource("string:movies_pinned", "movies_pinned", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 8669, 53)))
    }

@delegate:ResourceContentHash(-1510046263)
internal val Res.string.movies_search_hint: StringResource by lazy {
      StringResource("string:movies_search_hint", "movies_search_hint", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 8723, 46)))
    }

@delegate:ResourceContentHash(-2055179139)
internal val Res.string.movies_share: StringResource by lazy {
      StringResource("string:movies_share", "movies_share", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 8770, 28)))
    }

/**
 * msg_copied and msg_delete are both 38 bytes: 8799 + 38 + 1 = 8838 and 8838 + 38 + 1 = 8877.
 * Equal sizes say nothing about equal text, since each range is read on its own.
 */
@delegate:ResourceContentHash(1019037494)
internal val Res.string.msg_copied: StringResource by lazy {
      StringResource("string:msg_copied", "msg_copied", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 8799, 38)))
    }

@delegate:ResourceContentHash(1938222997)
internal val Res.string.msg_delete: StringResource by lazy {
      StringResource("string:msg_delete", "msg_delete", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 8838, 38)))
    }

@delegate:ResourceContentHash(1783817485)
internal val Res.string.msg_edit: StringResource by lazy {
      StringResource("string:msg_edit", "msg_edit", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 8877, 32)))
    }

/**
 * The my_devices_ run starts at 8910 and ends with my_devices_title at 9279 to 9318. The entries
 * are laid out in key order.
 */
@delegate:ResourceContentHash(-1092441603)
internal val Res.string.my_devices_active: StringResource by lazy {
      StringResource("string:my_devices_active", "my_devices_active", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 8910, 33)))
    }

@delegate:ResourceContentHash(-1302513573)
internal val Res.string.my_devices_empty: StringResource by lazy {
      StringResource("string:my_devices_empty", "my_devices_empty", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 8944, 52)))
    }

@delegate:ResourceContentHash(1796935730)
internal val Res.string.my_devices_forget: StringResource by lazy {
      StringResource("string:my_devices_forget", "my_devices_forget", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 8997, 33)))
    }

/**
 * At 119 bytes, this is the longest range in this file. 9031 + 119 = 9150, and my_devices_offline
 * starts at 9151.
 */
@delegate:ResourceContentHash(-142986816)
internal val Res.string.my_devices_hint: StringResource by lazy {
      StringResource("string:my_devices_hint", "my_devices_hint", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 9031, 119)))
    }

@delegate:ResourceContentHash(-539879143)
internal val Res.string.my_devices_offline: StringResource by lazy {
      StringResource("string:my_devices_offline", "my_devices_offline", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 9151, 38)))
    }

@delegate:ResourceContentHash(544420040)
internal val Res.string.my_devices_take_here: StringResource by lazy {
      StringResource("string:my_devices_take_here", "my_devices_take_here", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 9190, 48)))
    }

@delegate:ResourceContentHash(-947153503)
internal val Res.string.my_devices_this: StringResource by lazy {
      StringResource("string:my_devices_this", "my_devices_this", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 9239, 39)))
    }

@delegate:ResourceContentHash(-1763539841)
internal val Res.string.my_devices_title: StringResource by lazy {
      StringResource("string:my_devices_title", "my_devices_title", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 9279, 40)))
    }

@delegate:ResourceContentHash(2130765373)
internal val Res.string.my_profile: StringResource by lazy {
      StringResource("string:my_profile", "my_profile", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 9320, 34)))
    }

/**
 * The nearby_ ranges start at 9355, 9399 and 9465. 9399 + 65 = 9464, which leaves the usual single
 * byte before nearby_empty_nothing.
 */
@delegate:ResourceContentHash(582007247)
internal val Res.string.nearby_clear_filter: StringResource by lazy {
      StringResource("string:nearby_clear_filter", "nearby_clear_filter", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 9355, 43)))
    }

@delegate:ResourceContentHash(-2034516790)
internal val Res.string.nearby_empty_filtered: StringResource by lazy {
      StringResource("string:nearby_empty_filtered", "nearby_empty_filtered", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 9399, 65)))
    }

@delegate:ResourceContentHash(-1157350736)
internal val Res.string.nearby_empty_nothing: StringResource by lazy {
      StringResource("string:nearby_empty_nothing", "nearby_empty_nothing", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 9465, 52)))
    }

@delegate:ResourceContentHash(35494812)
internal val Res.string.new_badge: StringResource by lazy {
      StringResource("string:new_badge", "new_badge", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 9518, 21)))
    }

@delegate:ResourceContentHash(-1634202788)
internal val Res.string.new_profile: StringResource by lazy {
      StringResource("string:new_profile", "new_profile", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 9540, 35)))
    }

@delegate:ResourceContentHash(-753177145)
internal val Res.string.notif_heart: StringResource by lazy {
      StringResource("string:notif_heart", "notif_heart", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 9576, 43)))
    }

@delegate:ResourceContentHash(-1649857631)
internal val Res.string.notif_like: StringResource by lazy {
      StringResource("string:notif_like", "notif_like", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 9620, 38)))
    }

/**
 * 9659 + 96 = 9755, and notif_presence_online follows at 9756 and runs 81 bytes to 9836.
 * notif_visit then starts at 9838.
 */
@delegate:ResourceContentHash(-445853265)
internal val Res.string.notif_presence_incognito: StringResource by lazy {
      StringResource("string:notif_presence_incognito", "notif_presence_incognito", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 9659, 96)))
    }

@delegate:ResourceContentHash(-1860497846)
internal val Res.string.notif_presence_online: StringResource by lazy {
      StringResource("string:notif_presence_online", "notif_presence_online", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 9756, 81)))
    }

@delegate:ResourceContentHash(1323483276)
internal val Res.string.notif_visit: StringResource by lazy {
      StringResource("string:notif_visit", "notif_visit", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 9838, 47)))
    }

/**
 * now is 15 bytes, from 9886 to 9900, and ok later takes 14. These two are the shortest ranges in
 * this file, which shows the sizes vary per entry rather than being fixed.
 */
@delegate:ResourceContentHash(-1914429034)
internal val Res.string.now: StringResource by lazy {
      StringResource("string:now", "now", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 9886, 15)))
    }

@delegate:ResourceContentHash(-358800372)
internal val Res.string.nsfw_gallery_blocked: StringResource by lazy {
      StringResource("string:nsfw_gallery_blocked", "nsfw_gallery_blocked", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 9902, 88)))
    }

/**
 * 9991 + 14 = 10005, so order_cancel_btn starts at 10006. The order_ run spans 10006 to 10467, and
 * the orders_ run follows it.
 */
@delegate:ResourceContentHash(-1502147909)
internal val Res.string.ok: StringResource by lazy {
      StringResource("string:ok", "ok", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 9991, 14)))
    }

@delegate:ResourceContentHash(-34403139)
internal val Res.string.order_cancel_btn: StringResource by lazy {
      StringResource("string:order_cancel_btn", "order_cancel_btn", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 10006, 40)))
    }

@delegate:ResourceContentHash(-1741613861)
internal val Res.string.order_cancelled: StringResource by lazy {
      StringResource("string:order_cancelled", "order_cancelled", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 10047, 43)))
    }

@delegate:ResourceContentHash(-1307079575)
internal val Res.string.order_card_title: StringResource by lazy {
      StringResource("string:order_card_title", "order_card_title", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 10091, 32)))
    }

@delegate:ResourceContentHash(-1225382061)
internal val Res.string.order_cash_only: StringResource by lazy {
      StringResource("string:order_cash_only", "order_cash_only", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 10124, 35)))
    }

/**
 * order_claim covers 10160 to 10190, and order_claimed starts at 10192. The shorter key comes
 * first in the file because "order_claim" sorts before "order_claimed".
 */
@delegate:ResourceContentHash(1686429771)
internal val Res.string.order_claim: StringResource by lazy {
      StringResource("string:order_claim", "order_claim", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 10160, 31)))
    }

@delegate:ResourceContentHash(595705394)
internal val Res.string.order_claimed: StringResource by lazy {
      StringResource("string:order_claimed", "order_claimed", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 10192, 37)))
    }

@delegate:ResourceContentHash(-1178208956)
internal val Res.string.order_delivery: StringResource by lazy {
      StringResource("string:order_delivery", "order_delivery", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 10230, 34)))
    }

@delegate:ResourceContentHash(830224990)
internal val Res.string.order_done: StringResource by lazy {
      StringResource("string:order_done", "order_done", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 10265, 38)))
    }

@delegate:ResourceContentHash(-1565317287)
internal val Res.string.order_pay_revolut: StringResource by lazy {
      StringResource("string:order_pay_revolut", "order_pay_revolut", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 10304, 49)))
    }

@delegate:ResourceContentHash(-1834954517)
internal val Res.string.order_receipt: StringResource by lazy {
      StringResource("string:order_receipt", "order_receipt", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 10354, 41)))
    }

/**
 * At 72 bytes, order_ticket_qr_hint ends at 10467, and orders_empty starts at 10469. All order_
 * keys come before all orders_ keys because "_" sorts before "s".
 */
@delegate:ResourceContentHash(-1091520637)
internal val Res.string.order_ticket_qr_hint: StringResource by lazy {
      StringResource("string:order_ticket_qr_hint", "order_ticket_qr_hint", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 10396, 72)))
    }

@delegate:ResourceContentHash(1179397314)
internal val Res.string.orders_empty: StringResource by lazy {
      StringResource("string:orders_empty", "orders_empty", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 10469, 40)))
    }

@delegate:ResourceContentHash(1815465839)
internal val Res.string.orders_repeat: StringResource by lazy {
      StringResource("string:orders_repeat", "orders_repeat", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 10510, 37)))
    }

/**
 * The orders_sub_ starts are 10548, 10589 and 10621: 10548 + 40 + 1 = 10589, and 10589 + 31 + 1 =
 * 10621.
 */
@delegate:ResourceContentHash(971166489)
internal val Res.string.orders_sub_cancelled: StringResource by lazy {
      StringResource("string:orders_sub_cancelled", "orders_sub_cancelled", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 10548, 40)))
    }

@delegate:ResourceContentHash(647670548)
internal val Res.string.orders_sub_done: StringResource by lazy {
      StringResource("string:orders_sub_done", "orders_sub_done", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 10589, 31)))
    }

@delegate:ResourceContentHash(85864864)
internal val Res.string.orders_sub_new: StringResource by lazy {
      StringResource("string:orders_sub_new", "orders_sub_new", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 10621, 26)))
    }

/**
 * partners_cli and partners_clients are both 36 bytes, at 10648 and 10685 = 10648 + 36 + 1. Their
 * ids differ only in suffix, so the map keys below keep them apart.
 */
@delegate:ResourceContentHash(977623180)
internal val Res.string.partners_cli: StringResource by lazy {
      StringResource("string:partners_cli", "partners_cli", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 10648, 36)))
    }

@delegate:ResourceContentHash(616089410)
internal val Res.string.partners_clients: StringResource by lazy {
      StringResource("string:partners_clients", "partners_clients", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 10685, 36)))
    }

@delegate:ResourceContentHash(-1699008038)
internal val Res.string.partners_code_label: StringResource by lazy {
      StringResource("string:partners_code_label", "partners_code_label", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 10722, 43)))
    }

@delegate:ResourceContentHash(-1449056489)
internal val Res.string.partners_code_unknown: StringResource by lazy {
      StringResource("string:partners_code_unknown", "partners_code_unknown", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 10766, 45)))
    }

/**
 * partners_devices covers 10812 to 10847 and ends the contiguous stretch in this file. Its start
 * is 10766 + 45 + 1.
 */
@delegate:ResourceContentHash(-1629393599)
internal val Res.string.partners_devices: StringResource by lazy {
      StringResource("string:partners_devices", "partners_devices", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 10812, 36)))
    }

/**
 * Callers must opt into InternalResourceApi to call this function. Each call fills the given map
 * in place and returns nothing, so the map has to be mutable and owned by the caller.
 */
@InternalResourceApi
internal fun _collectCommonMainString3Resources(map: MutableMap<String, StringResource>) {
  // Reading each Res.string property here builds its StringResource on first access through the
  // lazy delegate. Later calls reuse those cached instances.
  map.put("me_suffix", Res.string.me_suffix)
  // Keys are the bare names without the "string:" prefix used in ids, so lookups in the filled map
  // must use bare names. put replaces an existing value for the same key, and no key appears twice
  // in this function.
  map.put("media", Res.string.media)
  map.put("media_owner_offline", Res.string.media_owner_offline)
  map.put("menu_delete", Res.string.menu_delete)
  map.put("menu_favorite", Res.string.menu_favorite)
  map.put("menu_open_profile", Res.string.menu_open_profile)
  map.put("menu_unblock", Res.string.menu_unblock)
  map.put("menu_unfavorite", Res.string.menu_unfavorite)
  map.put("missed_call", Res.string.missed_call)
  map.put("missed_title", Res.string.missed_title)
  map.put("movies_pin", Res.string.movies_pin)
  map.put("movies_pinned", Res.string.movies_pinned)
  map.put("movies_search_hint", Res.string.movies_search_hint)
  map.put("movies_share", Res.string.movies_share)
  map.put("msg_copied", Res.string.msg_copied)
  map.put("msg_delete", Res.string.msg_delete)
  map.put("msg_edit", Res.string.msg_edit)
  map.put("my_devices_active", Res.string.my_devices_active)
  map.put("my_devices_empty", Res.string.my_devices_empty)
  map.put("my_devices_forget", Res.string.my_devices_forget)
  map.put("my_devices_hint", Res.string.my_devices_hint)
  map.put("my_devices_offline", Res.string.my_devices_offline)
  map.put("my_devices_take_here", Res.string.my_devices_take_here)
  map.put("my_devices_this", Res.string.my_devices_this)
  map.put("my_devices_title", Res.string.my_devices_title)
  map.put("my_profile", Res.string.my_profile)
  map.put("nearby_clear_filter", Res.string.nearby_clear_filter)
  map.put("nearby_empty_filtered", Res.string.nearby_empty_filtered)
  map.put("nearby_empty_nothing", Res.string.nearby_empty_nothing)
  map.put("new_badge", Res.string.new_badge)
  map.put("new_profile", Res.string.new_profile)
  map.put("notif_heart", Res.string.notif_heart)
  map.put("notif_like", Res.string.notif_like)
  map.put("notif_presence_incognito", Res.string.notif_presence_incognito)
  map.put("notif_presence_online", Res.string.notif_presence_online)
  map.put("notif_visit", Res.string.notif_visit)
  map.put("now", Res.string.now)
  map.put("nsfw_gallery_blocked", Res.string.nsfw_gallery_blocked)
  map.put("ok", Res.string.ok)
  map.put("order_cancel_btn", Res.string.order_cancel_btn)
  map.put("order_cancelled", Res.string.order_cancelled)
  map.put("order_card_title", Res.string.order_card_title)
  map.put("order_cash_only", Res.string.order_cash_only)
  map.put("order_claim", Res.string.order_claim)
  map.put("order_claimed", Res.string.order_claimed)
  map.put("order_delivery", Res.string.order_delivery)
  map.put("order_done", Res.string.order_done)
  map.put("order_pay_revolut", Res.string.order_pay_revolut)
  map.put("order_receipt", Res.string.order_receipt)
  map.put("order_ticket_qr_hint", Res.string.order_ticket_qr_hint)
  map.put("orders_empty", Res.string.orders_empty)
  map.put("orders_repeat", Res.string.orders_repeat)
  map.put("orders_sub_cancelled", Res.string.orders_sub_cancelled)
  map.put("orders_sub_done", Res.string.orders_sub_done)
  map.put("orders_sub_new", Res.string.orders_sub_new)
  map.put("partners_cli", Res.string.partners_cli)
  map.put("partners_clients", Res.string.partners_clients)
  map.put("partners_code_label", Res.string.partners_code_label)
  map.put("partners_code_unknown", Res.string.partners_code_unknown)
  // This is the last registration. After this call the map holds one entry for each declaration in
  // this file, in addition to whatever the caller had already put there.
  map.put("partners_devices", Res.string.partners_devices)
}
