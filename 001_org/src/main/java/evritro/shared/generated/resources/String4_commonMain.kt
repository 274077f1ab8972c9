/*
 * Declares sixty string resources as lazily built extension properties on Res.string, and
 * registers each of them by key in a map the caller supplies. Every property builds a
 * StringResource whose single ResourceItem points at the same values file and names a byte offset
 * and a length inside it, so one file serves every key. The entries sit back to back in ascending
 * key order: each offset equals the previous offset plus the previous size plus one. The
 * file-level opt-in lets these declarations use the internal resource API, and the collector
 * function at the end passes that opt-in requirement on to its callers.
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

@delegate:ResourceContentHash(-1175137171)
internal val Res.string.partners_mode_company: StringResource by lazy {
      // The first argument is the key prefixed with "string:", the second is the bare key, and the
      // set holds one item. For this key the item covers bytes 10849 through 10889 of the values
      // file, because 10849 plus 41 is 10890, one past the last byte read. The lazy block runs
      // only on first access, and Kotlin's default lazy is synchronized, so concurrent first
      // readers still share a single instance.
      StringResource("string:partners_mode_company", "partners_mode_company", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 10849, 41)))
    }

@delegate:ResourceContentHash(-2127053619)
internal val Res.string.partners_mode_personal: StringResource by lazy {
      // Offsets follow a fixed chain. The previous entry starts at 10849 with size 41, so it ends
      // before 10890; that one byte is skipped and this entry starts at 10891. If any entry in the
      // values file grows or shrinks, every later offset in this file must move by the same
      // amount.
      StringResource("string:partners_mode_personal", "partners_mode_personal", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 10891, 42)))
    }

@delegate:ResourceContentHash(992824640)
internal val Res.string.partners_never_seen: StringResource by lazy {
      StringResource("string:partners_never_seen", "partners_never_seen", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 10934, 43)))
    }

@delegate:ResourceContentHash(432749741)
internal val Res.string.partners_none: StringResource by lazy {
      // At 45 bytes this line runs from 10978 to 11022, and the next entry starts at 11024, which
      // leaves byte 11023 as the one-byte gap the chain always keeps.
      StringResource("string:partners_none", "partners_none", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 10978, 45)))
    }

@delegate:ResourceContentHash(90552099)
internal val Res.string.partners_not_paired: StringResource by lazy {
      StringResource("string:partners_not_paired", "partners_not_paired", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 11024, 43)))
    }

@delegate:ResourceContentHash(1582589121)
internal val Res.string.partners_offline: StringResource by lazy {
      // Reads 56 bytes from 11068, so the range ends before 11124 and the next key,
      // partners_online, begins at 11125.
      StringResource("string:partners_offline", "partners_offline", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 11068, 56)))
    }

@delegate:ResourceContentHash(672031401)
internal val Res.string.partners_online: StringResource by lazy {
      StringResource("string:partners_online", "partners_online", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 11125, 31)))
    }

@delegate:ResourceContentHash(892232938)
internal val Res.string.partners_paid: StringResource by lazy {
      // The empty first argument to ResourceItem is its qualifier set, so this item carries no
      // qualifiers. Because it is the only item in the set, it is the sole variant this key
      // offers.
      StringResource("string:partners_paid", "partners_paid", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 11157, 29)))
    }

@delegate:ResourceContentHash(-2023798262)
internal val Res.string.partners_pair_failed: StringResource by lazy {
      // partners_pair_failed is declared before partners_paired because keys are in ascending
      // character order and the underscore sorts before the letter e. Its 48 bytes from 11187 end
      // before 11235, and partners_paired starts at 11236.
      StringResource("string:partners_pair_failed", "partners_pair_failed", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 11187, 48)))
    }

@delegate:ResourceContentHash(782628693)
internal val Res.string.partners_paired: StringResource by lazy {
      StringResource("string:partners_paired", "partners_paired", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 11236, 31)))
    }

@delegate:ResourceContentHash(-763433525)
internal val Res.string.partners_referrals: StringResource by lazy {
      StringResource("string:partners_referrals", "partners_referrals", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 11268, 38)))
    }

@delegate:ResourceContentHash(-325544430)
internal val Res.string.partners_scan_hint: StringResource by lazy {
      StringResource("string:partners_scan_hint", "partners_scan_hint", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 11307, 62)))
    }

@delegate:ResourceContentHash(1195284010)
internal val Res.string.partners_totals: StringResource by lazy {
      StringResource("string:partners_totals", "partners_totals", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 11370, 75)))
    }

@delegate:ResourceContentHash(1479445550)
internal val Res.string.partners_unpaid: StringResource by lazy {
      StringResource("string:partners_unpaid", "partners_unpaid", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 11446, 31)))
    }

@delegate:ResourceContentHash(-55073265)
internal val Res.string.phone_call: StringResource by lazy {
      // phone_call and poi_grants share the smallest size in this file, 26 bytes. Here 11478 plus
      // 26 gives 11504, and phone_save starts one byte later at 11505.
      StringResource("string:phone_call", "phone_call", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 11478, 26)))
    }

@delegate:ResourceContentHash(1431885912)
internal val Res.string.phone_save: StringResource by lazy {
      StringResource("string:phone_save", "phone_save", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 11505, 34)))
    }

@delegate:ResourceContentHash(-621808427)
internal val Res.string.photo_message: StringResource by lazy {
      StringResource("string:photo_message", "photo_message", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 11540, 29)))
    }

@delegate:ResourceContentHash(931260056)
internal val Res.string.poi_grants: StringResource by lazy {
      StringResource("string:poi_grants", "poi_grants", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 11570, 26)))
    }

@delegate:ResourceContentHash(1738451230)
internal val Res.string.poi_state_accepted: StringResource by lazy {
      StringResource("string:poi_state_accepted", "poi_state_accepted", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 11597, 38)))
    }

@delegate:ResourceContentHash(-1274869867)
internal val Res.string.poi_state_moved: StringResource by lazy {
      StringResource("string:poi_state_moved", "poi_state_moved", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 11636, 39)))
    }

@delegate:ResourceContentHash(633659276)
internal val Res.string.poi_state_reviewing: StringResource by lazy {
      StringResource("string:poi_state_reviewing", "poi_state_reviewing", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 11676, 43)))
    }

@delegate:ResourceContentHash(-273029866)
internal val Res.string.post_delete: StringResource by lazy {
      StringResource("string:post_delete", "post_delete", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 11720, 35)))
    }

@delegate:ResourceContentHash(2122772814)
internal val Res.string.post_video_owner_offline: StringResource by lazy {
      // At 108 bytes this is one of the longer entries. 11756 plus 108 is 11864, and product_add
      // begins at 11865.
      StringResource("string:post_video_owner_offline", "post_video_owner_offline", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 11756, 108)))
    }

@delegate:ResourceContentHash(-1835560736)
internal val Res.string.product_add: StringResource by lazy {
      StringResource("string:product_add", "product_add", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 11865, 35)))
    }

@delegate:ResourceContentHash(961596642)
internal val Res.string.product_archive_section: StringResource by lazy {
      StringResource("string:product_archive_section", "product_archive_section", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 11901, 63)))
    }

@delegate:ResourceContentHash(-1122113264)
internal val Res.string.product_description: StringResource by lazy {
      StringResource("string:product_description", "product_description", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 11965, 43)))
    }

@delegate:ResourceContentHash(-1626487233)
internal val Res.string.product_edit: StringResource by lazy {
      StringResource("string:product_edit", "product_edit", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 12009, 36)))
    }

@delegate:ResourceContentHash(-716984268)
internal val Res.string.product_name: StringResource by lazy {
      // product_name is among the shortest entries at 28 bytes, covering 12046 through 12073. Byte
      // 12074 is the chain's gap, and product_price starts at 12075.
      StringResource("string:product_name", "product_name", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 12046, 28)))
    }

@delegate:ResourceContentHash(-1016609560)
internal val Res.string.product_price: StringResource by lazy {
      StringResource("string:product_price", "product_price", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 12075, 29)))
    }

@delegate:ResourceContentHash(-805666241)
internal val Res.string.product_restore: StringResource by lazy {
      StringResource("string:product_restore", "product_restore", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 12105, 35)))
    }

@delegate:ResourceContentHash(1798847151)
internal val Res.string.product_type_daily_menu: StringResource by lazy {
      // product_type_daily_menu comes before product_type_dialog_title because "dai" sorts before
      // "dia". 12141 plus 47 is 12188, so the title starts at 12189.
      StringResource("string:product_type_daily_menu", "product_type_daily_menu", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 12141, 47)))
    }

@delegate:ResourceContentHash(-819124586)
internal val Res.string.product_type_dialog_title: StringResource by lazy {
      StringResource("string:product_type_dialog_title", "product_type_dialog_title", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 12189, 61)))
    }

@delegate:ResourceContentHash(1762027935)
internal val Res.string.product_type_drink: StringResource by lazy {
      StringResource("string:product_type_drink", "product_type_drink", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 12251, 34)))
    }

@delegate:ResourceContentHash(1355799987)
internal val Res.string.product_type_food: StringResource by lazy {
      StringResource("string:product_type_food", "product_type_food", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 12286, 33)))
    }

@delegate:ResourceContentHash(-1709047541)
internal val Res.string.product_type_goods: StringResource by lazy {
      StringResource("string:product_type_goods", "product_type_goods", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 12320, 34)))
    }

@delegate:ResourceContentHash(-371158833)
internal val Res.string.product_type_service: StringResource by lazy {
      StringResource("string:product_type_service", "product_type_service", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 12355, 40)))
    }

@delegate:ResourceContentHash(1168522004)
internal val Res.string.product_type_ticket: StringResource by lazy {
      StringResource("string:product_type_ticket", "product_type_ticket", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 12396, 39)))
    }

@delegate:ResourceContentHash(709071760)
internal val Res.string.profile_business_title: StringResource by lazy {
      StringResource("string:profile_business_title", "profile_business_title", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 12436, 42)))
    }

@delegate:ResourceContentHash(1034067631)
internal val Res.string.profile_video_promo_only: StringResource by lazy {
      StringResource("string:profile_video_promo_only", "profile_video_promo_only", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 12479, 100)))
    }

@delegate:ResourceContentHash(-737713846)
internal val Res.string.promo_warn_body: StringResource by lazy {
      // This is the largest entry here, 147 bytes, covering 12580 through 12726. Sizes across the
      // file range from 26 to 147, and each still fits the one-byte-gap chain, with
      // promo_warn_confirm at 12728.
      StringResource("string:promo_warn_body", "promo_warn_body", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 12580, 147)))
    }

@delegate:ResourceContentHash(-1904393106)
internal val Res.string.promo_warn_confirm: StringResource by lazy {
      StringResource("string:promo_warn_confirm", "promo_warn_confirm", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 12728, 34)))
    }

@delegate:ResourceContentHash(328617695)
internal val Res.string.promo_warn_title: StringResource by lazy {
      StringResource("string:promo_warn_title", "promo_warn_title", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 12763, 48)))
    }

@delegate:ResourceContentHash(-1324633741)
internal val Res.string.public_sub_followers: StringResource by lazy {
      StringResource("string:public_sub_followers", "public_sub_followers", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 12812, 40)))
    }

@delegate:ResourceContentHash(379089125)
internal val Res.string.public_sub_movies: StringResource by lazy {
      // public_sub_movies follows public_sub_followers: 12812 plus 40 is 12852, the skipped byte,
      // so this entry begins at 12853 and spans 33 bytes, ending at 12885.
      StringResource("string:public_sub_movies", "public_sub_movies", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 12853, 33)))
    }

@delegate:ResourceContentHash(-114915630)
internal val Res.string.public_sub_timeline: StringResource by lazy {
      StringResource("string:public_sub_timeline", "public_sub_timeline", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 12887, 39)))
    }

@delegate:ResourceContentHash(2012271472)
internal val Res.string.public_sub_wall: StringResource by lazy {
      StringResource("string:public_sub_wall", "public_sub_wall", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 12927, 31)))
    }

@delegate:ResourceContentHash(1413105688)
internal val Res.string.public_sub_webcams: StringResource by lazy {
      StringResource("string:public_sub_webcams", "public_sub_webcams", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 12959, 38)))
    }

@delegate:ResourceContentHash(-1367432540)
internal val Res.string.referral_activated_toast: StringResource by lazy {
      // Each key is written in four places: the property name, the "string:" id, the bare second
      // argument and the collector below. All four must match for the map entry under a key to be
      // the resource that its property declares.
      StringResource("string:referral_activated_toast", "referral_activated_toast", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 12998, 64)))
    }

@delegate:ResourceContentHash(-1287708841)
internal val Res.string.report_body_hint: StringResource by lazy {
      StringResource("string:report_body_hint", "report_body_hint", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 13063, 52)))
    }

@delegate:ResourceContentHash(927421495)
internal val Res.string.report_clear: StringResource by lazy {
      StringResource("string:report_clear", "report_clear", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 13116, 28)))
    }

@delegate:ResourceContentHash(-1916463467)
internal val Res.string.report_problem: StringResource by lazy {
      StringResource("string:report_problem", "report_problem", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 13145, 46)))
    }

@delegate:ResourceContentHash(-1759045862)
internal val Res.string.report_screenshot: StringResource by lazy {
      StringResource("string:report_screenshot", "report_screenshot", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 13192, 45)))
    }

@delegate:ResourceContentHash(-1048055099)
internal val Res.string.report_send_failed: StringResource by lazy {
      // report_send_failed precedes report_sent because d sorts before t at the first character
      // where the two keys differ. Its 62 bytes from 13238 end before 13300, and report_sent
      // starts at 13301.
      StringResource("string:report_send_failed", "report_send_failed", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 13238, 62)))
    }

@delegate:ResourceContentHash(-1202895386)
internal val Res.string.report_sent: StringResource by lazy {
      StringResource("string:report_sent", "report_sent", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 13301, 51)))
    }

@delegate:ResourceContentHash(-692735472)
internal val Res.string.report_title_hint: StringResource by lazy {
      StringResource("string:report_title_hint", "report_title_hint", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 13353, 33)))
    }

@delegate:ResourceContentHash(-725380160)
internal val Res.string.restaurant_address: StringResource by lazy {
      StringResource("string:restaurant_address", "restaurant_address", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 13387, 38)))
    }

@delegate:ResourceContentHash(1999758220)
internal val Res.string.restaurant_description: StringResource by lazy {
      StringResource("string:restaurant_description", "restaurant_description", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 13426, 46)))
    }

@delegate:ResourceContentHash(100485230)
internal val Res.string.restaurant_dic: StringResource by lazy {
      StringResource("string:restaurant_dic", "restaurant_dic", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 13473, 30)))
    }

@delegate:ResourceContentHash(-1423711808)
internal val Res.string.restaurant_doctor_switch: StringResource by lazy {
      // Near the end the chain still holds: 13473 plus 30 is 13503, so this entry opens at 13504,
      // and its 52 bytes end before 13556.
      StringResource("string:restaurant_doctor_switch", "restaurant_doctor_switch", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 13504, 52)))
    }

@delegate:ResourceContentHash(546350336)
internal val Res.string.restaurant_email: StringResource by lazy {
      // This is the last entry in this file. It covers 13557 up to but not including 13589, and no
      // later byte of the values file is referenced here.
      StringResource("string:restaurant_email", "restaurant_email", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 13557, 32)))
    }

/**
 * The opt-in marker on the collector means any caller must itself opt in to the internal resource
 * API. The function fills the given map with all sixty properties in declaration order, each under
 * its bare key. map.put replaces any existing value for a key rather than failing, and the
 * previous value it returns is ignored. Because each line reads a property, running the collector
 * builds every lazy StringResource in this file.
 */
@InternalResourceApi
internal fun _collectCommonMainString4Resources(map: MutableMap<String, StringResource>) {
  // Reading Res.string.partners_mode_company here runs its lazy block if nothing has done so yet.
  // The instance stored in the map is therefore the same one that later property reads return.
  map.put("partners_mode_company", Res.string.partners_mode_company)
  map.put("partners_mode_personal", Res.string.partners_mode_personal)
  map.put("partners_never_seen", Res.string.partners_never_seen)
  map.put("partners_none", Res.string.partners_none)
  map.put("partners_not_paired", Res.string.partners_not_paired)
  map.put("partners_offline", Res.string.partners_offline)
  map.put("partners_online", Res.string.partners_online)
  map.put("partners_paid", Res.string.partners_paid)
  map.put("partners_pair_failed", Res.string.partners_pair_failed)
  map.put("partners_paired", Res.string.partners_paired)
  map.put("partners_referrals", Res.string.partners_referrals)
  map.put("partners_scan_hint", Res.string.partners_scan_hint)
  map.put("partners_totals", Res.string.partners_totals)
  map.put("partners_unpaid", Res.string.partners_unpaid)
  map.put("phone_call", Res.string.phone_call)
  map.put("phone_save", Res.string.phone_save)
  map.put("photo_message", Res.string.photo_message)
  map.put("poi_grants", Res.string.poi_grants)
  map.put("poi_state_accepted", Res.string.poi_state_accepted)
  // Insertion order matches the ascending declaration order above. That order shows only if the
  // map the caller passes keeps insertion order.
  map.put("poi_state_moved", Res.string.poi_state_moved)
  map.put("poi_state_reviewing", Res.string.poi_state_reviewing)
  map.put("post_delete", Res.string.post_delete)
  map.put("post_video_owner_offline", Res.string.post_video_owner_offline)
  map.put("product_add", Res.string.product_add)
  map.put("product_archive_section", Res.string.product_archive_section)
  map.put("product_description", Res.string.product_description)
  map.put("product_edit", Res.string.product_edit)
  map.put("product_name", Res.string.product_name)
  map.put("product_price", Res.string.product_price)
  map.put("product_restore", Res.string.product_restore)
  map.put("product_type_daily_menu", Res.string.product_type_daily_menu)
  map.put("product_type_dialog_title", Res.string.product_type_dialog_title)
  map.put("product_type_drink", Res.string.product_type_drink)
  map.put("product_type_food", Res.string.product_type_food)
  map.put("product_type_goods", Res.string.product_type_goods)
  map.put("product_type_service", Res.string.product_type_service)
  map.put("product_type_ticket", Res.string.product_type_ticket)
  map.put("profile_business_title", Res.string.profile_business_title)
  // The keys here are string literals typed separately from the property names. Renaming a
  // property without editing its literal leaves the map entry under the old key.
  map.put("profile_video_promo_only", Res.string.profile_video_promo_only)
  map.put("promo_warn_body", Res.string.promo_warn_body)
  map.put("promo_warn_confirm", Res.string.promo_warn_confirm)
  map.put("promo_warn_title", Res.string.promo_warn_title)
  map.put("public_sub_followers", Res.string.public_sub_followers)
  map.put("public_sub_movies", Res.string.public_sub_movies)
  map.put("public_sub_timeline", Res.string.public_sub_timeline)
  map.put("public_sub_wall", Res.string.public_sub_wall)
  map.put("public_sub_webcams", Res.string.public_sub_webcams)
  map.put("referral_activated_toast", Res.string.referral_activated_toast)
  map.put("report_body_hint", Res.string.report_body_hint)
  map.put("report_clear", Res.string.report_clear)
  map.put("report_problem", Res.string.report_problem)
  map.put("report_screenshot", Res.string.report_screenshot)
  map.put("report_send_failed", Res.string.report_send_failed)
  map.put("report_sent", Res.string.report_sent)
  map.put("report_title_hint", Res.string.report_title_hint)
  map.put("restaurant_address", Res.string.restaurant_address)
  map.put("restaurant_description", Res.string.restaurant_description)
  map.put("restaurant_dic", Res.string.restaurant_dic)
  map.put("restaurant_doctor_switch", Res.string.restaurant_doctor_switch)
  // This is the final put. A new string in this file needs both a property above and a line here:
  // a property without a put can still be read directly but never appears in the map.
  map.put("restaurant_email", Res.string.restaurant_email)
}
