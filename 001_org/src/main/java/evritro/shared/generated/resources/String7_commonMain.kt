/*
 * Declares one lazily built StringResource handle for each of a run of string keys, plus a
 * function that registers those handles by key in a map the caller supplies. Each handle records
 * its key, an id made of "string:" plus that key, and a single ResourceItem that points at a byte
 * range of the shared values file under MD. The lazy blocks only build objects from literals and
 * open no file themselves. Calling the collector reads every property, so each lazy handle is
 * built before it is stored. The file-level OptIn lets this file use the library's internal
 * resource API.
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

@delegate:ResourceContentHash(1959843664)
internal val Res.string.tab_orders: StringResource by lazy {
      // This handle is built on the first read of tab_orders and reused afterwards, because lazy
      // caches its value. The default lazy mode also synchronizes that first initialization across
      // threads. Worked range: offset 18764 with size 26 covers bytes 18764 to 18789, so tab_pois
      // begins at 18791, with byte 18790 between them.
      StringResource("string:tab_orders", "tab_orders", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 18764, 26)))
    }

@delegate:ResourceContentHash(-346904451)
internal val Res.string.tab_pois: StringResource by lazy {
      // setOf() passes an empty qualifier set, so this item is the key's only variant and carries
      // no language, region or theme condition. Every item in this file is built the same way.
      StringResource("string:tab_pois", "tab_pois", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 18791, 24)))
    }

@delegate:ResourceContentHash(530523431)
internal val Res.string.tab_public: StringResource by lazy {
      // The one-byte gap holds here too: tab_pois starts at 18791 with 24 bytes, so its last byte
      // is 18814, and this entry starts at 18816.
      StringResource("string:tab_public", "tab_public", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 18816, 26)))
    }

@delegate:ResourceContentHash(1001529398)
internal val Res.string.tab_public_chat: StringResource by lazy {
      // Across this file the id is "string:" followed by the key, and the key equals both the
      // property name and the literal used for it in the collector below.
      StringResource("string:tab_public_chat", "tab_public_chat", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 18843, 39)))
    }

@delegate:ResourceContentHash(-544122255)
internal val Res.string.tab_spam: StringResource by lazy {
      StringResource("string:tab_spam", "tab_spam", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 18883, 24)))
    }

@delegate:ResourceContentHash(505076527)
internal val Res.string.tab_spotreba: StringResource by lazy {
      // Offsets rise in the same alphabetical order as the keys, so no two byte ranges here
      // overlap; this one covers 18908 to 18935.
      StringResource("string:tab_spotreba", "tab_spotreba", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 18908, 28)))
    }

@delegate:ResourceContentHash(2011558168)
internal val Res.string.tab_taxi: StringResource by lazy {
      StringResource("string:tab_taxi", "tab_taxi", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 18937, 24)))
    }

@delegate:ResourceContentHash(-1893701744)
internal val Res.string.tab_venues: StringResource by lazy {
      StringResource("string:tab_venues", "tab_venues", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 18962, 26)))
    }

@delegate:ResourceContentHash(177852317)
internal val Res.string.tab_visitors: StringResource by lazy {
      // Each offset equals the previous offset plus the previous size plus one. Here that is 18962
      // + 26 + 1 = 18989, so a changed size in any earlier entry shifts every later offset by the
      // same amount.
      StringResource("string:tab_visitors", "tab_visitors", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 18989, 32)))
    }

@delegate:ResourceContentHash(-1323841144)
internal val Res.string.tab_work: StringResource by lazy {
      StringResource("string:tab_work", "tab_work", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 19022, 24)))
    }

@delegate:ResourceContentHash(65019636)
internal val Res.string.take_photo: StringResource by lazy {
      StringResource("string:take_photo", "take_photo", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 19047, 34)))
    }

@delegate:ResourceContentHash(1100571864)
internal val Res.string.takeover_ask_title: StringResource by lazy {
      // At 70 bytes this range runs from 19082 to 19151. The size is a literal, so the stored text
      // for this key has to fill exactly that span of the values file.
      StringResource("string:takeover_ask_title", "takeover_ask_title", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 19082, 70)))
    }

@delegate:ResourceContentHash(-1966397821)
internal val Res.string.takeover_clone: StringResource by lazy {
      StringResource("string:takeover_clone", "takeover_clone", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 19153, 30)))
    }

@delegate:ResourceContentHash(1247115811)
internal val Res.string.takeover_copying: StringResource by lazy {
      StringResource("string:takeover_copying", "takeover_copying", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 19184, 48)))
    }

@delegate:ResourceContentHash(-1166920702)
internal val Res.string.takeover_denied: StringResource by lazy {
      StringResource("string:takeover_denied", "takeover_denied", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 19233, 55)))
    }

@delegate:ResourceContentHash(384281144)
internal val Res.string.takeover_deny: StringResource by lazy {
      StringResource("string:takeover_deny", "takeover_deny", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 19289, 29)))
    }

@delegate:ResourceContentHash(1123619372)
internal val Res.string.takeover_failed: StringResource by lazy {
      StringResource("string:takeover_failed", "takeover_failed", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 19319, 43)))
    }

@delegate:ResourceContentHash(-949557395)
internal val Res.string.takeover_lan_hint: StringResource by lazy {
      // The 93 bytes from 19363 end at 19455, and takeover_lan_searching picks up at 19457,
      // matching the one-byte step used throughout.
      StringResource("string:takeover_lan_hint", "takeover_lan_hint", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 19363, 93)))
    }

@delegate:ResourceContentHash(-1187069013)
internal val Res.string.takeover_lan_searching: StringResource by lazy {
      StringResource("string:takeover_lan_searching", "takeover_lan_searching", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 19457, 70)))
    }

@delegate:ResourceContentHash(-1691918022)
internal val Res.string.takeover_lan_title: StringResource by lazy {
      StringResource("string:takeover_lan_title", "takeover_lan_title", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 19528, 58)))
    }

@delegate:ResourceContentHash(-349053094)
internal val Res.string.takeover_moving: StringResource by lazy {
      StringResource("string:takeover_moving", "takeover_moving", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 19587, 47)))
    }

@delegate:ResourceContentHash(-340660661)
internal val Res.string.takeover_transfer: StringResource by lazy {
      StringResource("string:takeover_transfer", "takeover_transfer", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 19635, 33)))
    }

@delegate:ResourceContentHash(-929637885)
internal val Res.string.takeover_transfer_hint: StringResource by lazy {
      // This is the largest range in this file: 134 bytes, 19669 through 19802. After it,
      // takeover_use_here starts at 19804.
      StringResource("string:takeover_transfer_hint", "takeover_transfer_hint", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 19669, 134)))
    }

@delegate:ResourceContentHash(-913761297)
internal val Res.string.takeover_use_here: StringResource by lazy {
      StringResource("string:takeover_use_here", "takeover_use_here", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 19804, 37)))
    }

@delegate:ResourceContentHash(616786145)
internal val Res.string.taxi_accept_msg: StringResource by lazy {
      // This entry begins at 19842. The 37 bytes of takeover_use_here, starting at 19804, end at
      // 19840, and byte 19841 separates the two.
      StringResource("string:taxi_accept_msg", "taxi_accept_msg", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 19842, 51)))
    }

@delegate:ResourceContentHash(-1855359215)
internal val Res.string.taxi_active: StringResource by lazy {
      StringResource("string:taxi_active", "taxi_active", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 19894, 27)))
    }

@delegate:ResourceContentHash(-1339936222)
internal val Res.string.taxi_arrived_action: StringResource by lazy {
      StringResource("string:taxi_arrived_action", "taxi_arrived_action", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 19922, 39)))
    }

@delegate:ResourceContentHash(-1028408365)
internal val Res.string.taxi_arrived_status: StringResource by lazy {
      // Keys with a shared prefix are still separate items. taxi_arrived_action ends at byte 19960
      // and this one starts at 19962, so each is read on its own.
      StringResource("string:taxi_arrived_status", "taxi_arrived_status", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 19962, 51)))
    }

@delegate:ResourceContentHash(468869208)
internal val Res.string.taxi_boarded_action: StringResource by lazy {
      StringResource("string:taxi_boarded_action", "taxi_boarded_action", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 20014, 51)))
    }

@delegate:ResourceContentHash(-1336787834)
internal val Res.string.taxi_cancel_msg: StringResource by lazy {
      StringResource("string:taxi_cancel_msg", "taxi_cancel_msg", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 20066, 55)))
    }

@delegate:ResourceContentHash(-1180944479)
internal val Res.string.taxi_cancelled: StringResource by lazy {
      StringResource("string:taxi_cancelled", "taxi_cancelled", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 20122, 34)))
    }

@delegate:ResourceContentHash(372151794)
internal val Res.string.taxi_cancelled_no_driver: StringResource by lazy {
      StringResource("string:taxi_cancelled_no_driver", "taxi_cancelled_no_driver", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 20157, 68)))
    }

@delegate:ResourceContentHash(1138166325)
internal val Res.string.taxi_card_title: StringResource by lazy {
      StringResource("string:taxi_card_title", "taxi_card_title", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 20226, 35)))
    }

@delegate:ResourceContentHash(-541837043)
internal val Res.string.taxi_cash_only: StringResource by lazy {
      StringResource("string:taxi_cash_only", "taxi_cash_only", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 20262, 34)))
    }

@delegate:ResourceContentHash(1676797790)
internal val Res.string.taxi_confirm: StringResource by lazy {
      StringResource("string:taxi_confirm", "taxi_confirm", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 20297, 32)))
    }

@delegate:ResourceContentHash(1832748433)
internal val Res.string.taxi_confirm_pay: StringResource by lazy {
      StringResource("string:taxi_confirm_pay", "taxi_confirm_pay", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 20330, 44)))
    }

@delegate:ResourceContentHash(1306858087)
internal val Res.string.taxi_costs_note: StringResource by lazy {
      // The 119 bytes from 20375 reach 20493, the second largest span here after
      // takeover_transfer_hint.
      StringResource("string:taxi_costs_note", "taxi_costs_note", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 20375, 119)))
    }

@delegate:ResourceContentHash(-380317919)
internal val Res.string.taxi_create_title: StringResource by lazy {
      StringResource("string:taxi_create_title", "taxi_create_title", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 20495, 45)))
    }

@delegate:ResourceContentHash(1507299546)
internal val Res.string.taxi_driver_pending: StringResource by lazy {
      StringResource("string:taxi_driver_pending", "taxi_driver_pending", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 20541, 75)))
    }

@delegate:ResourceContentHash(-129225109)
internal val Res.string.taxi_driver_ready: StringResource by lazy {
      StringResource("string:taxi_driver_ready", "taxi_driver_ready", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 20617, 49)))
    }

@delegate:ResourceContentHash(-508255800)
internal val Res.string.taxi_driver_switch: StringResource by lazy {
      StringResource("string:taxi_driver_switch", "taxi_driver_switch", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 20667, 46)))
    }

@delegate:ResourceContentHash(-293621169)
internal val Res.string.taxi_empty: StringResource by lazy {
      // Like every block above, this one only stores the path, offset 20714 and size 50. Any
      // mismatch with the values file can only show up when the text is read, not when this handle
      // is created.
      StringResource("string:taxi_empty", "taxi_empty", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 20714, 50)))
    }

@delegate:ResourceContentHash(563690310)
internal val Res.string.taxi_finish_action: StringResource by lazy {
      StringResource("string:taxi_finish_action", "taxi_finish_action", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 20765, 42)))
    }

@delegate:ResourceContentHash(1810092344)
internal val Res.string.taxi_finished_status: StringResource by lazy {
      StringResource("string:taxi_finished_status", "taxi_finished_status", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 20808, 40)))
    }

@delegate:ResourceContentHash(-743223226)
internal val Res.string.taxi_offer_distance: StringResource by lazy {
      StringResource("string:taxi_offer_distance", "taxi_offer_distance", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 20849, 55)))
    }

@delegate:ResourceContentHash(1233434269)
internal val Res.string.taxi_paid: StringResource by lazy {
      // The 25 bytes run from 20905 through 20929. taxi_paid_held starts at 20931 and is a
      // separate handle with its own range, despite the shared prefix.
      StringResource("string:taxi_paid", "taxi_paid", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 20905, 25)))
    }

@delegate:ResourceContentHash(338972827)
internal val Res.string.taxi_paid_held: StringResource by lazy {
      StringResource("string:taxi_paid_held", "taxi_paid_held", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 20931, 38)))
    }

@delegate:ResourceContentHash(-2106938477)
internal val Res.string.taxi_pay_revolut: StringResource by lazy {
      StringResource("string:taxi_pay_revolut", "taxi_pay_revolut", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 20970, 48)))
    }

@delegate:ResourceContentHash(-1566145301)
internal val Res.string.taxi_post_text: StringResource by lazy {
      // The 82 bytes run from 21019 through 21100, and taxi_price_hint then begins at 21102.
      StringResource("string:taxi_post_text", "taxi_post_text", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 21019, 82)))
    }

@delegate:ResourceContentHash(1193412931)
internal val Res.string.taxi_price_hint: StringResource by lazy {
      StringResource("string:taxi_price_hint", "taxi_price_hint", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 21102, 31)))
    }

@delegate:ResourceContentHash(-1597783538)
internal val Res.string.taxi_rate_title: StringResource by lazy {
      StringResource("string:taxi_rate_title", "taxi_rate_title", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 21134, 43)))
    }

@delegate:ResourceContentHash(-1618827868)
internal val Res.string.taxi_reask: StringResource by lazy {
      StringResource("string:taxi_reask", "taxi_reask", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 21178, 30)))
    }

@delegate:ResourceContentHash(-1321897217)
internal val Res.string.taxi_request_again: StringResource by lazy {
      StringResource("string:taxi_request_again", "taxi_request_again", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 21209, 46)))
    }

@delegate:ResourceContentHash(790900862)
internal val Res.string.taxi_rides_empty: StringResource by lazy {
      StringResource("string:taxi_rides_empty", "taxi_rides_empty", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 21256, 40)))
    }

@delegate:ResourceContentHash(1640267007)
internal val Res.string.taxi_row_from: StringResource by lazy {
      StringResource("string:taxi_row_from", "taxi_row_from", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 21297, 29)))
    }

@delegate:ResourceContentHash(-1372472107)
internal val Res.string.taxi_row_to: StringResource by lazy {
      // This is the smallest range here, 23 bytes from 21327 through 21349; taxi_setup_failed
      // follows at 21351.
      StringResource("string:taxi_row_to", "taxi_row_to", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 21327, 23)))
    }

@delegate:ResourceContentHash(1484964537)
internal val Res.string.taxi_setup_failed: StringResource by lazy {
      StringResource("string:taxi_setup_failed", "taxi_setup_failed", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 21351, 73)))
    }

@delegate:ResourceContentHash(-1037208192)
internal val Res.string.taxi_sub_cancelled: StringResource by lazy {
      StringResource("string:taxi_sub_cancelled", "taxi_sub_cancelled", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 21425, 38)))
    }

@delegate:ResourceContentHash(1088959873)
internal val Res.string.taxi_sub_expired: StringResource by lazy {
      StringResource("string:taxi_sub_expired", "taxi_sub_expired", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 21464, 36)))
    }

@delegate:ResourceContentHash(597643893)
internal val Res.string.taxi_sub_order: StringResource by lazy {
      // This is the last range of this group: 21501 plus 30 gives 21531 as its exclusive end. The
      // entries here therefore span bytes 18764 up to 21531 of the shared file, 2767 bytes
      // including the one-byte gaps.
      StringResource("string:taxi_sub_order", "taxi_sub_order", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 21501, 30)))
    }

@InternalResourceApi
internal fun _collectCommonMainString7Resources(map: MutableMap<String, StringResource>) {
  // Reading Res.string.tab_orders runs its lazy initializer if it has not run yet. By the time
  // this function returns, every handle in the file has therefore been built.
  map.put("tab_orders", Res.string.tab_orders)
  map.put("tab_pois", Res.string.tab_pois)
  map.put("tab_public", Res.string.tab_public)
  map.put("tab_public_chat", Res.string.tab_public_chat)
  map.put("tab_spam", Res.string.tab_spam)
  map.put("tab_spotreba", Res.string.tab_spotreba)
  map.put("tab_taxi", Res.string.tab_taxi)
  map.put("tab_venues", Res.string.tab_venues)
  map.put("tab_visitors", Res.string.tab_visitors)
  map.put("tab_work", Res.string.tab_work)
  map.put("take_photo", Res.string.take_photo)
  map.put("takeover_ask_title", Res.string.takeover_ask_title)
  map.put("takeover_clone", Res.string.takeover_clone)
  map.put("takeover_copying", Res.string.takeover_copying)
  map.put("takeover_denied", Res.string.takeover_denied)
  map.put("takeover_deny", Res.string.takeover_deny)
  map.put("takeover_failed", Res.string.takeover_failed)
  map.put("takeover_lan_hint", Res.string.takeover_lan_hint)
  map.put("takeover_lan_searching", Res.string.takeover_lan_searching)
  map.put("takeover_lan_title", Res.string.takeover_lan_title)
  map.put("takeover_moving", Res.string.takeover_moving)
  map.put("takeover_transfer", Res.string.takeover_transfer)
  map.put("takeover_transfer_hint", Res.string.takeover_transfer_hint)
  map.put("takeover_use_here", Res.string.takeover_use_here)
  // The map type is the caller's choice, so ordering and lookup behaviour of the filled map depend
  // on what is passed in, not on this function.
  map.put("taxi_accept_msg", Res.string.taxi_accept_msg)
  map.put("taxi_active", Res.string.taxi_active)
  map.put("taxi_arrived_action", Res.string.taxi_arrived_action)
  map.put("taxi_arrived_status", Res.string.taxi_arrived_status)
  map.put("taxi_boarded_action", Res.string.taxi_boarded_action)
  map.put("taxi_cancel_msg", Res.string.taxi_cancel_msg)
  map.put("taxi_cancelled", Res.string.taxi_cancelled)
  map.put("taxi_cancelled_no_driver", Res.string.taxi_cancelled_no_driver)
  map.put("taxi_card_title", Res.string.taxi_card_title)
  map.put("taxi_cash_only", Res.string.taxi_cash_only)
  map.put("taxi_confirm", Res.string.taxi_confirm)
  map.put("taxi_confirm_pay", Res.string.taxi_confirm_pay)
  map.put("taxi_costs_note", Res.string.taxi_costs_note)
  map.put("taxi_create_title", Res.string.taxi_create_title)
  map.put("taxi_driver_pending", Res.string.taxi_driver_pending)
  map.put("taxi_driver_ready", Res.string.taxi_driver_ready)
  map.put("taxi_driver_switch", Res.string.taxi_driver_switch)
  map.put("taxi_empty", Res.string.taxi_empty)
  map.put("taxi_finish_action", Res.string.taxi_finish_action)
  map.put("taxi_finished_status", Res.string.taxi_finished_status)
  map.put("taxi_offer_distance", Res.string.taxi_offer_distance)
  map.put("taxi_paid", Res.string.taxi_paid)
  map.put("taxi_paid_held", Res.string.taxi_paid_held)
  map.put("taxi_pay_revolut", Res.string.taxi_pay_revolut)
  map.put("taxi_post_text", Res.string.taxi_post_text)
  map.put("taxi_price_hint", Res.string.taxi_price_hint)
  map.put("taxi_rate_title", Res.string.taxi_rate_title)
  map.put("taxi_reask", Res.string.taxi_reask)
  map.put("taxi_request_again", Res.string.taxi_request_again)
  map.put("taxi_rides_empty", Res.string.taxi_rides_empty)
  map.put("taxi_row_from", Res.string.taxi_row_from)
  map.put("taxi_row_to", Res.string.taxi_row_to)
  map.put("taxi_setup_failed", Res.string.taxi_setup_failed)
  map.put("taxi_sub_cancelled", Res.string.taxi_sub_cancelled)
  map.put("taxi_sub_expired", Res.string.taxi_sub_expired)
  // put replaces any entry already stored under the same key, and its returned previous value is
  // ignored. Calling this twice, or after another collector has stored the same key, leaves
  // exactly one handle per key.
  map.put("taxi_sub_order", Res.string.taxi_sub_order)
}
