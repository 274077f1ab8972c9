/*
 * Continues the string resource handles from sos_title through tab_online, each a lazily built
 * StringResource reached as an extension property on Res.string, plus a collector that puts all of
 * them into a caller's map by key. Every handle carries one ResourceItem with no qualifiers,
 * pointing into the same strings.commonMain.cvr values file that String5 uses. The offsets start
 * at 16346, one byte past String5's last range. Ranges follow the alphabetical key order with one
 * skipped byte between each pair, so each offset equals the previous offset plus its size plus
 * one. A property builds its handle on first read, and the collector reads them all, building each
 * in turn.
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

@delegate:ResourceContentHash(140986139)
internal val Res.string.sos_title: StringResource by lazy {
      // This is the first range of the file: offset 16346 with size 29 covers bytes 16346 to
      // 16374. Byte 16375 is skipped, and spam_alert starts at 16376. The value is built once and
      // then cached under the default synchronized lazy mode.
      StringResource("string:sos_title", "sos_title", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 16346, 29)))
    }

@delegate:ResourceContentHash(-2016006101)
internal val Res.string.spam_alert: StringResource by lazy {
      // The id adds the string: prefix to the key, while the bare key spam_alert is what the
      // collector uses for its map entry, so a rename has to edit both. The range is 16376 to
      // 16409, and spam_alert_revoked follows at 16411.
      StringResource("string:spam_alert", "spam_alert", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 16376, 34)))
    }

@delegate:ResourceContentHash(-787570183)
internal val Res.string.spam_alert_revoked: StringResource by lazy {
      // MD here is this file's own private constant. Being private at top level it is visible only
      // in this file, so String5's constant of the same name does not collide with it, and both
      // resolve to the same directory string.
      StringResource("string:spam_alert_revoked", "spam_alert_revoked", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 16411, 50)))
    }

@delegate:ResourceContentHash(-870668800)
internal val Res.string.spam_reports_title: StringResource by lazy {
      StringResource("string:spam_reports_title", "spam_reports_title", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 16462, 42)))
    }

@delegate:ResourceContentHash(762085689)
internal val Res.string.spam_revoke: StringResource by lazy {
      StringResource("string:spam_revoke", "spam_revoke", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 16505, 47)))
    }

@delegate:ResourceContentHash(-1245125825)
internal val Res.string.spam_state_listed: StringResource by lazy {
      StringResource("string:spam_state_listed", "spam_state_listed", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 16553, 33)))
    }

@delegate:ResourceContentHash(-994067934)
internal val Res.string.spam_state_pending: StringResource by lazy {
      // 38 bytes from 16587 end at 16624. Byte 16625 is skipped, and spam_withdraw begins at
      // 16626.
      StringResource("string:spam_state_pending", "spam_state_pending", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 16587, 38)))
    }

@delegate:ResourceContentHash(-1577459477)
internal val Res.string.spam_withdraw: StringResource by lazy {
      StringResource("string:spam_withdraw", "spam_withdraw", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 16626, 45)))
    }

@delegate:ResourceContentHash(-821958474)
internal val Res.string.staff_add: StringResource by lazy {
      StringResource("string:staff_add", "staff_add", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 16672, 29)))
    }

@delegate:ResourceContentHash(-1768789439)
internal val Res.string.staff_card_caption: StringResource by lazy {
      StringResource("string:staff_card_caption", "staff_card_caption", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 16702, 54)))
    }

@delegate:ResourceContentHash(-2094114789)
internal val Res.string.staff_cv_ask_text: StringResource by lazy {
      // staff_cv_ask_text covers 16757 to 16829, 73 bytes. 16757 + 73 + 1 = 16831 is the offset of
      // staff_cv_request.
      StringResource("string:staff_cv_ask_text", "staff_cv_ask_text", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 16757, 73)))
    }

@delegate:ResourceContentHash(-1042733011)
internal val Res.string.staff_cv_request: StringResource by lazy {
      StringResource("string:staff_cv_request", "staff_cv_request", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 16831, 40)))
    }

@delegate:ResourceContentHash(628108230)
internal val Res.string.staff_no_card: StringResource by lazy {
      StringResource("string:staff_no_card", "staff_no_card", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 16872, 45)))
    }

@delegate:ResourceContentHash(634929465)
internal val Res.string.staff_open_card: StringResource by lazy {
      StringResource("string:staff_open_card", "staff_open_card", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 16918, 35)))
    }

@delegate:ResourceContentHash(1181774937)
internal val Res.string.staff_title: StringResource by lazy {
      StringResource("string:staff_title", "staff_title", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 16954, 27)))
    }

@delegate:ResourceContentHash(-249315929)
internal val Res.string.status_incognito: StringResource by lazy {
      StringResource("string:status_incognito", "status_incognito", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 16982, 36)))
    }

@delegate:ResourceContentHash(-1157042512)
internal val Res.string.status_online: StringResource by lazy {
      // 17019 + 29 = 17048 is the skipped byte, and subs_activate starts at 17049.
      StringResource("string:status_online", "status_online", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 17019, 29)))
    }

@delegate:ResourceContentHash(-825706048)
internal val Res.string.subs_activate: StringResource by lazy {
      StringResource("string:subs_activate", "subs_activate", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 17049, 33)))
    }

@delegate:ResourceContentHash(-1974445489)
internal val Res.string.subs_active_until: StringResource by lazy {
      StringResource("string:subs_active_until", "subs_active_until", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 17083, 41)))
    }

@delegate:ResourceContentHash(1740428818)
internal val Res.string.subs_albums: StringResource by lazy {
      StringResource("string:subs_albums", "subs_albums", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 17125, 39)))
    }

@delegate:ResourceContentHash(-1568367454)
internal val Res.string.subs_bonus: StringResource by lazy {
      StringResource("string:subs_bonus", "subs_bonus", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 17165, 34)))
    }

@delegate:ResourceContentHash(-1021032951)
internal val Res.string.subs_business: StringResource by lazy {
      StringResource("string:subs_business", "subs_business", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 17200, 33)))
    }

@delegate:ResourceContentHash(1112097100)
internal val Res.string.subs_calls: StringResource by lazy {
      // subs_calls is 26 bytes long, 17234 to 17259, with subs_change_promo picking up at 17261
      // after one skipped byte.
      StringResource("string:subs_calls", "subs_calls", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 17234, 26)))
    }

@delegate:ResourceContentHash(-1158405611)
internal val Res.string.subs_change_promo: StringResource by lazy {
      StringResource("string:subs_change_promo", "subs_change_promo", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 17261, 49)))
    }

@delegate:ResourceContentHash(-2090773025)
internal val Res.string.subs_history: StringResource by lazy {
      StringResource("string:subs_history", "subs_history", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 17311, 40)))
    }

@delegate:ResourceContentHash(-185924800)
internal val Res.string.subs_later: StringResource by lazy {
      StringResource("string:subs_later", "subs_later", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 17352, 26)))
    }

@delegate:ResourceContentHash(-1241632970)
internal val Res.string.subs_modal_text: StringResource by lazy {
      // At 91 bytes this is the largest range in the file. It covers 17379 to 17469, skips 17470,
      // and subs_modal_title starts at 17471.
      StringResource("string:subs_modal_text", "subs_modal_text", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 17379, 91)))
    }

@delegate:ResourceContentHash(698985636)
internal val Res.string.subs_modal_title: StringResource by lazy {
      StringResource("string:subs_modal_title", "subs_modal_title", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 17471, 40)))
    }

@delegate:ResourceContentHash(-861461689)
internal val Res.string.subs_month: StringResource by lazy {
      StringResource("string:subs_month", "subs_month", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 17512, 26)))
    }

@delegate:ResourceContentHash(-1969300036)
internal val Res.string.subs_nfc_hint: StringResource by lazy {
      StringResource("string:subs_nfc_hint", "subs_nfc_hint", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 17539, 61)))
    }

@delegate:ResourceContentHash(2048943603)
internal val Res.string.subs_not_activated: StringResource by lazy {
      StringResource("string:subs_not_activated", "subs_not_activated", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 17601, 46)))
    }

@delegate:ResourceContentHash(387881334)
internal val Res.string.subs_pay: StringResource by lazy {
      // subs_pay is the shortest range here at 20 bytes, 17648 to 17667. subs_pay_with begins at
      // 17669.
      StringResource("string:subs_pay", "subs_pay", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 17648, 20)))
    }

@delegate:ResourceContentHash(-786494031)
internal val Res.string.subs_pay_with: StringResource by lazy {
      StringResource("string:subs_pay_with", "subs_pay_with", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 17669, 41)))
    }

@delegate:ResourceContentHash(-993690722)
internal val Res.string.subs_promo_applied: StringResource by lazy {
      StringResource("string:subs_promo_applied", "subs_promo_applied", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 17711, 50)))
    }

@delegate:ResourceContentHash(-300623603)
internal val Res.string.subs_promo_checking: StringResource by lazy {
      StringResource("string:subs_promo_checking", "subs_promo_checking", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 17762, 55)))
    }

@delegate:ResourceContentHash(810627771)
internal val Res.string.subs_promo_hint: StringResource by lazy {
      StringResource("string:subs_promo_hint", "subs_promo_hint", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 17818, 47)))
    }

@delegate:ResourceContentHash(666456078)
internal val Res.string.subs_promo_invalid: StringResource by lazy {
      StringResource("string:subs_promo_invalid", "subs_promo_invalid", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 17866, 58)))
    }

@delegate:ResourceContentHash(-523188219)
internal val Res.string.subs_promo_network: StringResource by lazy {
      // 90 bytes from 17925 reach 18014. The literal offset 18016 of subs_promo_taken keeps the
      // one-byte gap.
      StringResource("string:subs_promo_network", "subs_promo_network", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 17925, 90)))
    }

@delegate:ResourceContentHash(-1852743373)
internal val Res.string.subs_promo_taken: StringResource by lazy {
      // Because every offset is a literal, a change in any entry's byte length in the values file
      // moves where this and each later entry really sits. The numbers must stay in step with the
      // file: here 18016 + 68 + 1 = 18085 for subs_remove_promo.
      StringResource("string:subs_promo_taken", "subs_promo_taken", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 18016, 68)))
    }

@delegate:ResourceContentHash(-656107482)
internal val Res.string.subs_remove_promo: StringResource by lazy {
      StringResource("string:subs_remove_promo", "subs_remove_promo", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 18085, 49)))
    }

@delegate:ResourceContentHash(2086611510)
internal val Res.string.tab_albums: StringResource by lazy {
      // The tab_ keys begin here and the offsets keep rising: 18135 + 26 + 1 = 18162 for
      // tab_blocked, because the values file stores entries in the same order as the keys.
      StringResource("string:tab_albums", "tab_albums", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 18135, 26)))
    }

@delegate:ResourceContentHash(92558327)
internal val Res.string.tab_blocked: StringResource by lazy {
      StringResource("string:tab_blocked", "tab_blocked", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 18162, 31)))
    }

@delegate:ResourceContentHash(-1003247485)
internal val Res.string.tab_coming_soon: StringResource by lazy {
      StringResource("string:tab_coming_soon", "tab_coming_soon", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 18194, 39)))
    }

@delegate:ResourceContentHash(-430933209)
internal val Res.string.tab_computing: StringResource by lazy {
      StringResource("string:tab_computing", "tab_computing", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 18234, 33)))
    }

@delegate:ResourceContentHash(-1286506036)
internal val Res.string.tab_contacts: StringResource by lazy {
      StringResource("string:tab_contacts", "tab_contacts", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 18268, 32)))
    }

@delegate:ResourceContentHash(-102358671)
internal val Res.string.tab_doctor: StringResource by lazy {
      StringResource("string:tab_doctor", "tab_doctor", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 18301, 26)))
    }

@delegate:ResourceContentHash(877582148)
internal val Res.string.tab_emergency: StringResource by lazy {
      StringResource("string:tab_emergency", "tab_emergency", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 18328, 33)))
    }

@delegate:ResourceContentHash(894567162)
internal val Res.string.tab_favorites: StringResource by lazy {
      StringResource("string:tab_favorites", "tab_favorites", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 18362, 37)))
    }

@delegate:ResourceContentHash(-15671416)
internal val Res.string.tab_food: StringResource by lazy {
      // tab_food is 24 bytes, 18400 to 18423, and tab_guides starts at 18425.
      StringResource("string:tab_food", "tab_food", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 18400, 24)))
    }

@delegate:ResourceContentHash(-1580380580)
internal val Res.string.tab_guides: StringResource by lazy {
      StringResource("string:tab_guides", "tab_guides", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 18425, 26)))
    }

@delegate:ResourceContentHash(738429919)
internal val Res.string.tab_holiday: StringResource by lazy {
      StringResource("string:tab_holiday", "tab_holiday", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 18452, 31)))
    }

@delegate:ResourceContentHash(-445436723)
internal val Res.string.tab_incidents: StringResource by lazy {
      StringResource("string:tab_incidents", "tab_incidents", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 18484, 33)))
    }

@delegate:ResourceContentHash(-467321170)
internal val Res.string.tab_incoming: StringResource by lazy {
      StringResource("string:tab_incoming", "tab_incoming", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 18518, 32)))
    }

@delegate:ResourceContentHash(-252558849)
internal val Res.string.tab_interests: StringResource by lazy {
      StringResource("string:tab_interests", "tab_interests", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 18551, 33)))
    }

@delegate:ResourceContentHash(1230057272)
internal val Res.string.tab_lawyer: StringResource by lazy {
      StringResource("string:tab_lawyer", "tab_lawyer", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 18585, 26)))
    }

@delegate:ResourceContentHash(2044091388)
internal val Res.string.tab_likes: StringResource by lazy {
      StringResource("string:tab_likes", "tab_likes", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 18612, 25)))
    }

@delegate:ResourceContentHash(-2025564510)
internal val Res.string.tab_lost_found: StringResource by lazy {
      StringResource("string:tab_lost_found", "tab_lost_found", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 18638, 38)))
    }

@delegate:ResourceContentHash(375503911)
internal val Res.string.tab_messages: StringResource by lazy {
      StringResource("string:tab_messages", "tab_messages", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 18677, 32)))
    }

@delegate:ResourceContentHash(-1223053176)
internal val Res.string.tab_nearby: StringResource by lazy {
      StringResource("string:tab_nearby", "tab_nearby", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 18710, 26)))
    }

@delegate:ResourceContentHash(2019124125)
internal val Res.string.tab_online: StringResource by lazy {
      // This is the last range in either file: 26 bytes from 18737, ending at byte 18762.
      StringResource("string:tab_online", "tab_online", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 18737, 26)))
    }

/**
 * InternalResourceApi marks the collector, so callers must opt in to that marker before calling
 * it. Inside this file the file-level OptIn covers the internal API.
 */
@InternalResourceApi
internal fun _collectCommonMainString6Resources(map: MutableMap<String, StringResource>) {
  // Each put reads one property, which forces its lazy block, so a single call builds all 60
  // handles here. put overwrites any value already held under that key and returns the old one,
  // which is ignored.
  map.put("sos_title", Res.string.sos_title)
  map.put("spam_alert", Res.string.spam_alert)
  map.put("spam_alert_revoked", Res.string.spam_alert_revoked)
  map.put("spam_reports_title", Res.string.spam_reports_title)
  map.put("spam_revoke", Res.string.spam_revoke)
  map.put("spam_state_listed", Res.string.spam_state_listed)
  map.put("spam_state_pending", Res.string.spam_state_pending)
  map.put("spam_withdraw", Res.string.spam_withdraw)
  map.put("staff_add", Res.string.staff_add)
  map.put("staff_card_caption", Res.string.staff_card_caption)
  map.put("staff_cv_ask_text", Res.string.staff_cv_ask_text)
  map.put("staff_cv_request", Res.string.staff_cv_request)
  map.put("staff_no_card", Res.string.staff_no_card)
  map.put("staff_open_card", Res.string.staff_open_card)
  map.put("staff_title", Res.string.staff_title)
  map.put("status_incognito", Res.string.status_incognito)
  // Keys stay unique within this collector and do not overlap with String5's 60, so when both fill
  // one map, no put from either collector overwrites another.
  map.put("status_online", Res.string.status_online)
  map.put("subs_activate", Res.string.subs_activate)
  map.put("subs_active_until", Res.string.subs_active_until)
  map.put("subs_albums", Res.string.subs_albums)
  map.put("subs_bonus", Res.string.subs_bonus)
  map.put("subs_business", Res.string.subs_business)
  map.put("subs_calls", Res.string.subs_calls)
  map.put("subs_change_promo", Res.string.subs_change_promo)
  map.put("subs_history", Res.string.subs_history)
  map.put("subs_later", Res.string.subs_later)
  map.put("subs_modal_text", Res.string.subs_modal_text)
  map.put("subs_modal_title", Res.string.subs_modal_title)
  map.put("subs_month", Res.string.subs_month)
  map.put("subs_nfc_hint", Res.string.subs_nfc_hint)
  map.put("subs_not_activated", Res.string.subs_not_activated)
  map.put("subs_pay", Res.string.subs_pay)
  map.put("subs_pay_with", Res.string.subs_pay_with)
  map.put("subs_promo_applied", Res.string.subs_promo_applied)
  map.put("subs_promo_checking", Res.string.subs_promo_checking)
  map.put("subs_promo_hint", Res.string.subs_promo_hint)
  map.put("subs_promo_invalid", Res.string.subs_promo_invalid)
  map.put("subs_promo_network", Res.string.subs_promo_network)
  map.put("subs_promo_taken", Res.string.subs_promo_taken)
  map.put("subs_remove_promo", Res.string.subs_remove_promo)
  // Puts run in the same alphabetical order as the declarations, but the order in which a caller's
  // map keeps them depends on that map's own implementation.
  map.put("tab_albums", Res.string.tab_albums)
  map.put("tab_blocked", Res.string.tab_blocked)
  map.put("tab_coming_soon", Res.string.tab_coming_soon)
  map.put("tab_computing", Res.string.tab_computing)
  map.put("tab_contacts", Res.string.tab_contacts)
  map.put("tab_doctor", Res.string.tab_doctor)
  map.put("tab_emergency", Res.string.tab_emergency)
  map.put("tab_favorites", Res.string.tab_favorites)
  map.put("tab_food", Res.string.tab_food)
  map.put("tab_guides", Res.string.tab_guides)
  map.put("tab_holiday", Res.string.tab_holiday)
  map.put("tab_incidents", Res.string.tab_incidents)
  map.put("tab_incoming", Res.string.tab_incoming)
  map.put("tab_interests", Res.string.tab_interests)
  map.put("tab_lawyer", Res.string.tab_lawyer)
  map.put("tab_likes", Res.string.tab_likes)
  map.put("tab_lost_found", Res.string.tab_lost_found)
  map.put("tab_messages", Res.string.tab_messages)
  map.put("tab_nearby", Res.string.tab_nearby)
  // This is the last of the 60 puts. After it, every handle declared above is built and stored,
  // and later property reads return those same cached instances.
  map.put("tab_online", Res.string.tab_online)
}
