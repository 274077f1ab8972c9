/*
 * Defines lazily built string resource handles for the keys that run alphabetically from
 * restaurant_food_switch to sos_sent, plus a collector that registers them by key in a map the
 * caller supplies. Each handle is an extension property on Res.string. Its lazy delegate makes a
 * StringResource holding one unqualified ResourceItem, which points at a byte range in the shared
 * strings.commonMain.cvr values file under MD. The ranges are packed in key order with one skipped
 * byte between neighbours, and they carry on into String6_commonMain.kt, whose first range starts
 * right after this file's last. Calling the collector reads every property, so it builds every
 * handle here; reading one property builds only that handle.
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

@delegate:ResourceContentHash(1960176548)
internal val Res.string.restaurant_food_switch: StringResource by lazy {
      // Runs once, on the first read of this property, and the result is cached. The default lazy
      // mode synchronizes, so threads that race on that first read share one instance. The range
      // is offset 13590 plus size 46, so bytes 13590 to 13635 are read, byte 13636 is skipped, and
      // restaurant_hours starts at 13637.
      StringResource("string:restaurant_food_switch", "restaurant_food_switch", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 13590, 46)))
    }

@delegate:ResourceContentHash(-1436585131)
internal val Res.string.restaurant_hours: StringResource by lazy {
      // Every entry passes the same three arguments: an id with the string: prefix, the bare key
      // that the collector also uses as its map key, and a set with exactly one ResourceItem made
      // of qualifiers, path, offset and size.
      StringResource("string:restaurant_hours", "restaurant_hours", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 13637, 44)))
    }

@delegate:ResourceContentHash(720464144)
internal val Res.string.restaurant_hours_invalid: StringResource by lazy {
      // setOf() gives the item no qualifiers, and because it is the only item in the set there is
      // no other variant to choose from. Worked range: 13682 + 96 = 13778, so bytes 13682 to 13777
      // belong to this key and restaurant_ico begins one byte later, at 13779.
      StringResource("string:restaurant_hours_invalid", "restaurant_hours_invalid", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 13682, 96)))
    }

@delegate:ResourceContentHash(-1415835886)
internal val Res.string.restaurant_ico: StringResource by lazy {
      // 13779 + 38 = 13817, which is the skipped byte, so restaurant_lawyer_switch begins at
      // 13818. Each offset in the file equals the previous offset plus its size plus one.
      StringResource("string:restaurant_ico", "restaurant_ico", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 13779, 38)))
    }

@delegate:ResourceContentHash(-2121357214)
internal val Res.string.restaurant_lawyer_switch: StringResource by lazy {
      // The path is MD followed by values/strings.commonMain.cvr, and the string template builds
      // it inside the lazy block on first read. MD is private at top level, so it is visible only
      // in this file and the constant of the same name in String6 does not clash with it.
      StringResource("string:restaurant_lawyer_switch", "restaurant_lawyer_switch", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 13818, 52)))
    }

@delegate:ResourceContentHash(-1279337171)
internal val Res.string.restaurant_locating: StringResource by lazy {
      StringResource("string:restaurant_locating", "restaurant_locating", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 13871, 43)))
    }

@delegate:ResourceContentHash(643010356)
internal val Res.string.restaurant_location_failed: StringResource by lazy {
      // Ranges are packed back to back. If the byte length of any entry in the values file
      // changes, this entry and every later one move, here and in String6, and these literal
      // offsets must change with them or they read the wrong bytes. Example: 13915 + 74 + 1 =
      // 13990, the offset of restaurant_name.
      StringResource("string:restaurant_location_failed", "restaurant_location_failed", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 13915, 74)))
    }

@delegate:ResourceContentHash(1348570424)
internal val Res.string.restaurant_name: StringResource by lazy {
      // 31 bytes from 13990 cover 13990 to 14020. Byte 14021 is skipped, and restaurant_phone
      // takes up at 14022.
      StringResource("string:restaurant_name", "restaurant_name", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 13990, 31)))
    }

@delegate:ResourceContentHash(-309756136)
internal val Res.string.restaurant_phone: StringResource by lazy {
      StringResource("string:restaurant_phone", "restaurant_phone", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 14022, 32)))
    }

@delegate:ResourceContentHash(2018560342)
internal val Res.string.restaurant_products: StringResource by lazy {
      StringResource("string:restaurant_products", "restaurant_products", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 14055, 39)))
    }

@delegate:ResourceContentHash(1303905269)
internal val Res.string.restaurant_promote: StringResource by lazy {
      StringResource("string:restaurant_promote", "restaurant_promote", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 14095, 38)))
    }

@delegate:ResourceContentHash(-124513152)
internal val Res.string.restaurant_promote_wait: StringResource by lazy {
      // 79 bytes from 14134 end at 14212, so restaurant_revolut's offset of 14214 leaves exactly
      // the one skipped byte, 14213, between them.
      StringResource("string:restaurant_promote_wait", "restaurant_promote_wait", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 14134, 79)))
    }

@delegate:ResourceContentHash(384521110)
internal val Res.string.restaurant_revolut: StringResource by lazy {
      StringResource("string:restaurant_revolut", "restaurant_revolut", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 14214, 42)))
    }

@delegate:ResourceContentHash(341589049)
internal val Res.string.restaurant_revolut_get: StringResource by lazy {
      StringResource("string:restaurant_revolut_get", "restaurant_revolut_get", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 14257, 46)))
    }

@delegate:ResourceContentHash(-553008964)
internal val Res.string.restaurant_switch: StringResource by lazy {
      StringResource("string:restaurant_switch", "restaurant_switch", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 14304, 53)))
    }

@delegate:ResourceContentHash(1377839627)
internal val Res.string.restaurant_use_location: StringResource by lazy {
      StringResource("string:restaurant_use_location", "restaurant_use_location", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 14358, 51)))
    }

@delegate:ResourceContentHash(-2105691208)
internal val Res.string.restaurant_web: StringResource by lazy {
      StringResource("string:restaurant_web", "restaurant_web", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 14410, 34)))
    }

/**
 * The hash values differ from entry to entry. The annotation carries them, and nothing in this
 * file reads them.
 */
@delegate:ResourceContentHash(-2000952460)
internal val Res.string.save: StringResource by lazy {
      // At 20 bytes this is among the shortest ranges in the file: 14445 to 14464, then one
      // skipped byte, then say_something at 14466.
      StringResource("string:save", "save", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 14445, 20)))
    }

@delegate:ResourceContentHash(-782554001)
internal val Res.string.say_something: StringResource by lazy {
      StringResource("string:say_something", "say_something", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 14466, 41)))
    }

@delegate:ResourceContentHash(808466286)
internal val Res.string.scan_invoice: StringResource by lazy {
      StringResource("string:scan_invoice", "scan_invoice", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 14508, 36)))
    }

@delegate:ResourceContentHash(497041759)
internal val Res.string.scan_product_hint: StringResource by lazy {
      StringResource("string:scan_product_hint", "scan_product_hint", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 14545, 61)))
    }

@delegate:ResourceContentHash(123400075)
internal val Res.string.search_blocked_hint: StringResource by lazy {
      StringResource("string:search_blocked_hint", "search_blocked_hint", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 14607, 55)))
    }

@delegate:ResourceContentHash(708059766)
internal val Res.string.search_doctor_hint: StringResource by lazy {
      StringResource("string:search_doctor_hint", "search_doctor_hint", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 14663, 46)))
    }

@delegate:ResourceContentHash(1425216196)
internal val Res.string.search_favorites_hint: StringResource by lazy {
      StringResource("string:search_favorites_hint", "search_favorites_hint", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 14710, 53)))
    }

@delegate:ResourceContentHash(872275440)
internal val Res.string.search_food_hint: StringResource by lazy {
      StringResource("string:search_food_hint", "search_food_hint", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 14764, 40)))
    }

@delegate:ResourceContentHash(119397603)
internal val Res.string.search_hint: StringResource by lazy {
      // search_hint spans 27 bytes, 14805 to 14831. 14805 + 27 + 1 = 14833 is where
      // search_interests_hint begins, matching the alphabetical order that all the offsets follow.
      StringResource("string:search_hint", "search_hint", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 14805, 27)))
    }

@delegate:ResourceContentHash(-1967080370)
internal val Res.string.search_interests_hint: StringResource by lazy {
      StringResource("string:search_interests_hint", "search_interests_hint", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 14833, 53)))
    }

@delegate:ResourceContentHash(-2071691688)
internal val Res.string.search_lawyer_hint: StringResource by lazy {
      StringResource("string:search_lawyer_hint", "search_lawyer_hint", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 14887, 46)))
    }

@delegate:ResourceContentHash(198980679)
internal val Res.string.search_messages_hint: StringResource by lazy {
      StringResource("string:search_messages_hint", "search_messages_hint", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 14934, 48)))
    }

@delegate:ResourceContentHash(-742231214)
internal val Res.string.search_spam_hint: StringResource by lazy {
      StringResource("string:search_spam_hint", "search_spam_hint", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 14983, 48)))
    }

@delegate:ResourceContentHash(958894535)
internal val Res.string.search_venues_hint: StringResource by lazy {
      StringResource("string:search_venues_hint", "search_venues_hint", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 15032, 46)))
    }

@delegate:ResourceContentHash(-350114646)
internal val Res.string.search_visitors_hint: StringResource by lazy {
      StringResource("string:search_visitors_hint", "search_visitors_hint", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 15079, 48)))
    }

@delegate:ResourceContentHash(722527852)
internal val Res.string.send: StringResource by lazy {
      StringResource("string:send", "send", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 15128, 20)))
    }

@delegate:ResourceContentHash(1873576978)
internal val Res.string.sent: StringResource by lazy {
      // send and sent are neighbours of equal size: 15128 + 20 + 1 = 15149, so the second range
      // starts exactly one byte past the end of the first.
      StringResource("string:sent", "sent", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 15149, 20)))
    }

@delegate:ResourceContentHash(1913969146)
internal val Res.string.settings: StringResource by lazy {
      StringResource("string:settings", "settings", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 15170, 28)))
    }

@delegate:ResourceContentHash(-84849604)
internal val Res.string.settings_tab_about: StringResource by lazy {
      // settings_tab_about reads 15199 to 15232, directly after settings, which ends at 15197.
      // That is 15170 + 28 - 1.
      StringResource("string:settings_tab_about", "settings_tab_about", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 15199, 34)))
    }

@delegate:ResourceContentHash(-1506995150)
internal val Res.string.settings_tab_app: StringResource by lazy {
      StringResource("string:settings_tab_app", "settings_tab_app", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 15234, 28)))
    }

@delegate:ResourceContentHash(-845937319)
internal val Res.string.settings_tab_debug: StringResource by lazy {
      StringResource("string:settings_tab_debug", "settings_tab_debug", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 15263, 34)))
    }

@delegate:ResourceContentHash(-991215377)
internal val Res.string.settings_tab_help: StringResource by lazy {
      StringResource("string:settings_tab_help", "settings_tab_help", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 15298, 33)))
    }

@delegate:ResourceContentHash(1290830452)
internal val Res.string.settings_tab_me: StringResource by lazy {
      StringResource("string:settings_tab_me", "settings_tab_me", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 15332, 27)))
    }

@delegate:ResourceContentHash(1749543920)
internal val Res.string.settings_tab_partners: StringResource by lazy {
      StringResource("string:settings_tab_partners", "settings_tab_partners", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 15360, 41)))
    }

@delegate:ResourceContentHash(1324172338)
internal val Res.string.settings_tab_restaurant: StringResource by lazy {
      StringResource("string:settings_tab_restaurant", "settings_tab_restaurant", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 15402, 43)))
    }

@delegate:ResourceContentHash(523684324)
internal val Res.string.settings_tab_subs: StringResource by lazy {
      StringResource("string:settings_tab_subs", "settings_tab_subs", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 15446, 45)))
    }

@delegate:ResourceContentHash(-67097173)
internal val Res.string.settings_tab_tabs: StringResource by lazy {
      StringResource("string:settings_tab_tabs", "settings_tab_tabs", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 15492, 33)))
    }

@delegate:ResourceContentHash(970770930)
internal val Res.string.settings_tab_taxi: StringResource by lazy {
      StringResource("string:settings_tab_taxi", "settings_tab_taxi", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 15526, 33)))
    }

@delegate:ResourceContentHash(1732336641)
internal val Res.string.settings_tab_worker: StringResource by lazy {
      StringResource("string:settings_tab_worker", "settings_tab_worker", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 15560, 43)))
    }

@delegate:ResourceContentHash(1710263472)
internal val Res.string.share_target_album: StringResource by lazy {
      StringResource("string:share_target_album", "share_target_album", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 15604, 42)))
    }

@delegate:ResourceContentHash(-1077479248)
internal val Res.string.share_target_body: StringResource by lazy {
      StringResource("string:share_target_body", "share_target_body", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 15647, 65)))
    }

@delegate:ResourceContentHash(-1485934858)
internal val Res.string.share_target_body_private: StringResource by lazy {
      // At 113 bytes this is the largest range in the file. It covers 15713 to 15825, and
      // share_target_global follows at 15827.
      StringResource("string:share_target_body_private", "share_target_body_private", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 15713, 113)))
    }

@delegate:ResourceContentHash(1071774445)
internal val Res.string.share_target_global: StringResource by lazy {
      StringResource("string:share_target_global", "share_target_global", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 15827, 43)))
    }

@delegate:ResourceContentHash(-5839370)
internal val Res.string.share_target_title: StringResource by lazy {
      StringResource("string:share_target_title", "share_target_title", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 15871, 34)))
    }

@delegate:ResourceContentHash(-1669444634)
internal val Res.string.share_to_private_wall: StringResource by lazy {
      StringResource("string:share_to_private_wall", "share_to_private_wall", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 15906, 53)))
    }

@delegate:ResourceContentHash(502908478)
internal val Res.string.share_where: StringResource by lazy {
      StringResource("string:share_where", "share_where", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 15960, 35)))
    }

@delegate:ResourceContentHash(1979149218)
internal val Res.string.shared_via_evritro: StringResource by lazy {
      StringResource("string:shared_via_evritro", "shared_via_evritro", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 15996, 50)))
    }

@delegate:ResourceContentHash(-1119154697)
internal val Res.string.sos_call_police: StringResource by lazy {
      StringResource("string:sos_call_police", "sos_call_police", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 16047, 43)))
    }

@delegate:ResourceContentHash(-935900476)
internal val Res.string.sos_message: StringResource by lazy {
      StringResource("string:sos_message", "sos_message", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 16091, 43)))
    }

@delegate:ResourceContentHash(-2007580605)
internal val Res.string.sos_nobody: StringResource by lazy {
      // 16135 + 58 = 16193 is the skipped byte after sos_nobody, and sos_order_taxi starts at
      // 16194.
      StringResource("string:sos_nobody", "sos_nobody", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 16135, 58)))
    }

@delegate:ResourceContentHash(570666885)
internal val Res.string.sos_order_taxi: StringResource by lazy {
      StringResource("string:sos_order_taxi", "sos_order_taxi", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 16194, 38)))
    }

@delegate:ResourceContentHash(915456788)
internal val Res.string.sos_send_nearby: StringResource by lazy {
      StringResource("string:sos_send_nearby", "sos_send_nearby", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 16233, 59)))
    }

@delegate:ResourceContentHash(-239227053)
internal val Res.string.sos_sent: StringResource by lazy {
      // This is the last range here: 16293 + 52 = 16345. Bytes 16293 to 16344 are read, and the
      // skipped byte at 16345 means sos_title in String6 starts at 16346.
      StringResource("string:sos_sent", "sos_sent", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 16293, 52)))
    }

/**
 * InternalResourceApi on the collector means any code that calls it must opt in to that marker.
 * The file-level OptIn already covers the internal API used inside this file.
 */
@InternalResourceApi
internal fun _collectCommonMainString5Resources(map: MutableMap<String, StringResource>) {
  // Each put reads a property and so forces its lazy block, which means one call builds all 60
  // handles in this file. put replaces any value already stored under that key, and the previous
  // value it returns is dropped.
  map.put("restaurant_food_switch", Res.string.restaurant_food_switch)
  map.put("restaurant_hours", Res.string.restaurant_hours)
  map.put("restaurant_hours_invalid", Res.string.restaurant_hours_invalid)
  map.put("restaurant_ico", Res.string.restaurant_ico)
  map.put("restaurant_lawyer_switch", Res.string.restaurant_lawyer_switch)
  map.put("restaurant_locating", Res.string.restaurant_locating)
  map.put("restaurant_location_failed", Res.string.restaurant_location_failed)
  map.put("restaurant_name", Res.string.restaurant_name)
  map.put("restaurant_phone", Res.string.restaurant_phone)
  map.put("restaurant_products", Res.string.restaurant_products)
  map.put("restaurant_promote", Res.string.restaurant_promote)
  map.put("restaurant_promote_wait", Res.string.restaurant_promote_wait)
  map.put("restaurant_revolut", Res.string.restaurant_revolut)
  map.put("restaurant_revolut_get", Res.string.restaurant_revolut_get)
  map.put("restaurant_switch", Res.string.restaurant_switch)
  map.put("restaurant_use_location", Res.string.restaurant_use_location)
  map.put("restaurant_web", Res.string.restaurant_web)
  // The literal key is written separately from the key stored inside the StringResource. Renaming
  // a resource therefore means changing both, or the map entry and the resource's own key stop
  // matching.
  map.put("save", Res.string.save)
  map.put("say_something", Res.string.say_something)
  map.put("scan_invoice", Res.string.scan_invoice)
  map.put("scan_product_hint", Res.string.scan_product_hint)
  map.put("search_blocked_hint", Res.string.search_blocked_hint)
  map.put("search_doctor_hint", Res.string.search_doctor_hint)
  map.put("search_favorites_hint", Res.string.search_favorites_hint)
  map.put("search_food_hint", Res.string.search_food_hint)
  map.put("search_hint", Res.string.search_hint)
  map.put("search_interests_hint", Res.string.search_interests_hint)
  map.put("search_lawyer_hint", Res.string.search_lawyer_hint)
  map.put("search_messages_hint", Res.string.search_messages_hint)
  map.put("search_spam_hint", Res.string.search_spam_hint)
  map.put("search_venues_hint", Res.string.search_venues_hint)
  map.put("search_visitors_hint", Res.string.search_visitors_hint)
  map.put("send", Res.string.send)
  // No key is put twice here, and none of these 60 keys repeats a key from String6's collector, so
  // running both collectors into one empty map leaves 120 entries.
  map.put("sent", Res.string.sent)
  map.put("settings", Res.string.settings)
  map.put("settings_tab_about", Res.string.settings_tab_about)
  map.put("settings_tab_app", Res.string.settings_tab_app)
  map.put("settings_tab_debug", Res.string.settings_tab_debug)
  map.put("settings_tab_help", Res.string.settings_tab_help)
  map.put("settings_tab_me", Res.string.settings_tab_me)
  map.put("settings_tab_partners", Res.string.settings_tab_partners)
  map.put("settings_tab_restaurant", Res.string.settings_tab_restaurant)
  map.put("settings_tab_subs", Res.string.settings_tab_subs)
  map.put("settings_tab_tabs", Res.string.settings_tab_tabs)
  map.put("settings_tab_taxi", Res.string.settings_tab_taxi)
  map.put("settings_tab_worker", Res.string.settings_tab_worker)
  map.put("share_target_album", Res.string.share_target_album)
  map.put("share_target_body", Res.string.share_target_body)
  map.put("share_target_body_private", Res.string.share_target_body_private)
  map.put("share_target_global", Res.string.share_target_global)
  map.put("share_target_title", Res.string.share_target_title)
  map.put("share_to_private_wall", Res.string.share_to_private_wall)
  map.put("share_where", Res.string.share_where)
  map.put("shared_via_evritro", Res.string.shared_via_evritro)
  map.put("sos_call_police", Res.string.sos_call_police)
  map.put("sos_message", Res.string.sos_message)
  map.put("sos_nobody", Res.string.sos_nobody)
  map.put("sos_order_taxi", Res.string.sos_order_taxi)
  map.put("sos_send_nearby", Res.string.sos_send_nearby)
  // This is the last of the 60 puts. After it returns, the map holds every handle declared above,
  // and later reads of those properties return the same cached instances the map already holds.
  map.put("sos_sent", Res.string.sos_sent)
}
