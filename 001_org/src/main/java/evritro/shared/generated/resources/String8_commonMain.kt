/*
 * Declares fifty-three string resources of the shared module as lazily built StringResource
 * extensions on Res.string, plus a collector that registers them all by name. No property reads
 * the disk. Each one only records the values file under MD, a byte offset and a length, and the
 * resource library later uses these to pull out that single entry. The offsets rise with the keys
 * in alphabetical order. Each offset equals the previous offset plus its size plus one byte, so a
 * changed entry length shifts every later offset. The caller owns the map passed to the collector,
 * and the collector's reads of the properties are what first build the resources.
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

@delegate:ResourceContentHash(939799066)
internal val Res.string.taxi_sub_success: StringResource by lazy {
      // The id is "string:" followed by the key, and the collector files the resource under that
      // bare key. The empty qualifier set makes this the only variant, so it is the one chosen for
      // any locale or configuration. The entry spans bytes 21532 up to 21568 exclusive (21532 +
      // 36), and terms_accept starts at 21569, one byte later.
      StringResource("string:taxi_sub_success", "taxi_sub_success", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 21532, 36)))
    }

@delegate:ResourceContentHash(1994423849)
internal val Res.string.terms_accept: StringResource by lazy {
      // Offset 21569 is 21532 + 36 + 1 from the item above. If one entry's size changes, every
      // later offset must move by the same amount, or readers would cut into their neighbours'
      // bytes.
      StringResource("string:terms_accept", "terms_accept", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 21569, 32)))
    }

@delegate:ResourceContentHash(1593915480)
internal val Res.string.terms_body: StringResource by lazy {
      // At 270 bytes this is the largest entry listed here. It still ends at 21602 + 270 = 21872,
      // one byte before terms_title at 21873.
      StringResource("string:terms_body", "terms_body", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 21602, 270)))
    }

@delegate:ResourceContentHash(1690660923)
internal val Res.string.terms_title: StringResource by lazy {
      StringResource("string:terms_title", "terms_title", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 21873, 35)))
    }

@delegate:ResourceContentHash(-1766321288)
internal val Res.string.ticket_scan_invalid_title: StringResource by lazy {
      // By lazy builds the StringResource on first access and returns that same object on every
      // later access. Kotlin's default lazy mode is synchronized, so concurrent first reads still
      // end up sharing one instance.
      StringResource("string:ticket_scan_invalid_title", "ticket_scan_invalid_title", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 21909, 53)))
    }

@delegate:ResourceContentHash(1869616669)
internal val Res.string.ticket_scan_valid_title: StringResource by lazy {
      StringResource("string:ticket_scan_valid_title", "ticket_scan_valid_title", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 21963, 47)))
    }

@delegate:ResourceContentHash(-1489361416)
internal val Res.string.timeline_title: StringResource by lazy {
      // The spacing rule holds here too: ticket_scan_valid_title ends at 21963 + 47 = 22010, and
      // this entry begins at 22011.
      StringResource("string:timeline_title", "timeline_title", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 22011, 34)))
    }

@delegate:ResourceContentHash(1109227371)
internal val Res.string.topic_add_hint: StringResource by lazy {
      StringResource("string:topic_add_hint", "topic_add_hint", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 22046, 38)))
    }

@delegate:ResourceContentHash(-59175007)
internal val Res.string.topic_add_title: StringResource by lazy {
      StringResource("string:topic_add_title", "topic_add_title", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 22085, 35)))
    }

@delegate:ResourceContentHash(-63232796)
internal val Res.string.translate_action: StringResource by lazy {
      StringResource("string:translate_action", "translate_action", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 22121, 36)))
    }

@delegate:ResourceContentHash(-400646382)
internal val Res.string.unban: StringResource by lazy {
      // Sizes count bytes in the values file, not characters of the key. They can only come from
      // that file and cannot be worked out from anything in this source.
      StringResource("string:unban", "unban", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 22158, 25)))
    }

@delegate:ResourceContentHash(1356852796)
internal val Res.string.unknown_user: StringResource by lazy {
      StringResource("string:unknown_user", "unknown_user", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 22184, 36)))
    }

@delegate:ResourceContentHash(742919572)
internal val Res.string.verified_user: StringResource by lazy {
      StringResource("string:verified_user", "verified_user", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 22221, 33)))
    }

@delegate:ResourceContentHash(822081007)
internal val Res.string.video_label: StringResource by lazy {
      StringResource("string:video_label", "video_label", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 22255, 27)))
    }

@delegate:ResourceContentHash(903574738)
internal val Res.string.videochat_interest_msg: StringResource by lazy {
      StringResource("string:videochat_interest_msg", "videochat_interest_msg", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 22283, 74)))
    }

@delegate:ResourceContentHash(529614922)
internal val Res.string.web3_offer_buy: StringResource by lazy {
      StringResource("string:web3_offer_buy", "web3_offer_buy", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 22358, 26)))
    }

@delegate:ResourceContentHash(-1455352469)
internal val Res.string.web3_offer_text: StringResource by lazy {
      // The entry ends at 22385 + 87 = 22472, and web3_offer_title begins at 22473, keeping the
      // one-byte gap.
      StringResource("string:web3_offer_text", "web3_offer_text", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 22385, 87)))
    }

@delegate:ResourceContentHash(-274045961)
internal val Res.string.web3_offer_title: StringResource by lazy {
      StringResource("string:web3_offer_title", "web3_offer_title", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 22473, 44)))
    }

@delegate:ResourceContentHash(325793116)
internal val Res.string.webcams_empty: StringResource by lazy {
      StringResource("string:webcams_empty", "webcams_empty", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 22518, 49)))
    }

@delegate:ResourceContentHash(-726104592)
internal val Res.string.whats_new: StringResource by lazy {
      StringResource("string:whats_new", "whats_new", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 22568, 33)))
    }

@delegate:ResourceContentHash(1241257715)
internal val Res.string.widget_global_message: StringResource by lazy {
      StringResource("string:widget_global_message", "widget_global_message", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 22602, 53)))
    }

@delegate:ResourceContentHash(1963597618)
internal val Res.string.word_not_allowed: StringResource by lazy {
      StringResource("string:word_not_allowed", "word_not_allowed", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 22656, 56)))
    }

@delegate:ResourceContentHash(-192580373)
internal val Res.string.work_empty: StringResource by lazy {
      StringResource("string:work_empty", "work_empty", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 22713, 50)))
    }

@delegate:ResourceContentHash(1989062001)
internal val Res.string.work_meetings_empty: StringResource by lazy {
      // The three work_* neighbours chain as 22713 + 50 + 1 = 22764, then 22764 + 47 + 1 = 22812,
      // which is where work_search_hint begins.
      StringResource("string:work_meetings_empty", "work_meetings_empty", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 22764, 47)))
    }

@delegate:ResourceContentHash(-2098611395)
internal val Res.string.work_search_hint: StringResource by lazy {
      StringResource("string:work_search_hint", "work_search_hint", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 22812, 56)))
    }

@delegate:ResourceContentHash(148303696)
internal val Res.string.work_sub_calendar: StringResource by lazy {
      StringResource("string:work_sub_calendar", "work_sub_calendar", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 22869, 37)))
    }

@delegate:ResourceContentHash(-257475294)
internal val Res.string.work_sub_jobs: StringResource by lazy {
      StringResource("string:work_sub_jobs", "work_sub_jobs", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 22907, 29)))
    }

@delegate:ResourceContentHash(-94490767)
internal val Res.string.work_sub_services: StringResource by lazy {
      StringResource("string:work_sub_services", "work_sub_services", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 22937, 37)))
    }

@delegate:ResourceContentHash(753858686)
internal val Res.string.worker_about: StringResource by lazy {
      StringResource("string:worker_about", "worker_about", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 22975, 32)))
    }

@delegate:ResourceContentHash(1562939526)
internal val Res.string.worker_available: StringResource by lazy {
      StringResource("string:worker_available", "worker_available", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 23008, 44)))
    }

@delegate:ResourceContentHash(-940228258)
internal val Res.string.worker_card_sent: StringResource by lazy {
      StringResource("string:worker_card_sent", "worker_card_sent", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 23053, 48)))
    }

@delegate:ResourceContentHash(263268983)
internal val Res.string.worker_cv: StringResource by lazy {
      // At 21 bytes this is the smallest entry listed here. It ends at 23102 + 21 = 23123, and
      // worker_cv_make starts at 23124.
      StringResource("string:worker_cv", "worker_cv", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 23102, 21)))
    }

@delegate:ResourceContentHash(687229139)
internal val Res.string.worker_cv_make: StringResource by lazy {
      StringResource("string:worker_cv_make", "worker_cv_make", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 23124, 34)))
    }

@delegate:ResourceContentHash(1937934441)
internal val Res.string.worker_cv_none: StringResource by lazy {
      StringResource("string:worker_cv_none", "worker_cv_none", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 23159, 42)))
    }

@delegate:ResourceContentHash(-570417330)
internal val Res.string.worker_cv_pick: StringResource by lazy {
      StringResource("string:worker_cv_pick", "worker_cv_pick", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 23202, 34)))
    }

@delegate:ResourceContentHash(-130912236)
internal val Res.string.worker_cv_too_big: StringResource by lazy {
      // The entry ends at 23237 + 57 = 23294, and worker_doctor starts at 23295. Each lookup
      // depends only on its own offset and size, never on the order of these declarations in the
      // source.
      StringResource("string:worker_cv_too_big", "worker_cv_too_big", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 23237, 57)))
    }

@delegate:ResourceContentHash(1527791458)
internal val Res.string.worker_doctor: StringResource by lazy {
      StringResource("string:worker_doctor", "worker_doctor", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 23295, 49)))
    }

@delegate:ResourceContentHash(-683793405)
internal val Res.string.worker_education: StringResource by lazy {
      StringResource("string:worker_education", "worker_education", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 23345, 36)))
    }

@delegate:ResourceContentHash(1906058527)
internal val Res.string.worker_email: StringResource by lazy {
      StringResource("string:worker_email", "worker_email", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 23382, 28)))
    }

@delegate:ResourceContentHash(522007870)
internal val Res.string.worker_experience: StringResource by lazy {
      StringResource("string:worker_experience", "worker_experience", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 23411, 41)))
    }

@delegate:ResourceContentHash(-87217110)
internal val Res.string.worker_first_name: StringResource by lazy {
      StringResource("string:worker_first_name", "worker_first_name", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 23453, 41)))
    }

@delegate:ResourceContentHash(2063939523)
internal val Res.string.worker_hint: StringResource by lazy {
      // At 111 bytes this is the second largest entry here, ending at 23495 + 111 = 23606, just
      // before worker_languages at 23607.
      StringResource("string:worker_hint", "worker_hint", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 23495, 111)))
    }

@delegate:ResourceContentHash(767292480)
internal val Res.string.worker_languages: StringResource by lazy {
      StringResource("string:worker_languages", "worker_languages", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 23607, 36)))
    }

@delegate:ResourceContentHash(-1509031600)
internal val Res.string.worker_last_name: StringResource by lazy {
      StringResource("string:worker_last_name", "worker_last_name", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 23644, 36)))
    }

@delegate:ResourceContentHash(-202982308)
internal val Res.string.worker_licence: StringResource by lazy {
      StringResource("string:worker_licence", "worker_licence", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 23681, 42)))
    }

@delegate:ResourceContentHash(1579387684)
internal val Res.string.worker_pay: StringResource by lazy {
      StringResource("string:worker_pay", "worker_pay", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 23724, 34)))
    }

@delegate:ResourceContentHash(1049952055)
internal val Res.string.worker_phone: StringResource by lazy {
      // The entry ends at 23759 + 28 = 23787, and worker_place starts at 23788, so the gap is one
      // byte here as well.
      StringResource("string:worker_phone", "worker_phone", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 23759, 28)))
    }

@delegate:ResourceContentHash(623180986)
internal val Res.string.worker_place: StringResource by lazy {
      StringResource("string:worker_place", "worker_place", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 23788, 40)))
    }

@delegate:ResourceContentHash(-424486594)
internal val Res.string.worker_position: StringResource by lazy {
      StringResource("string:worker_position", "worker_position", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 23829, 35)))
    }

@delegate:ResourceContentHash(-1442582751)
internal val Res.string.worker_send: StringResource by lazy {
      StringResource("string:worker_send", "worker_send", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 23865, 27)))
    }

@delegate:ResourceContentHash(904938276)
internal val Res.string.worker_skills: StringResource by lazy {
      StringResource("string:worker_skills", "worker_skills", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 23893, 29)))
    }

@delegate:ResourceContentHash(-1370146308)
internal val Res.string.worker_types: StringResource by lazy {
      StringResource("string:worker_types", "worker_types", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 23923, 36)))
    }

@delegate:ResourceContentHash(-1907865190)
internal val Res.string.worker_vacation: StringResource by lazy {
      // The final entry ends at 23960 + 35 = 23995 exclusive. That is the highest byte any
      // resource in this file reads.
      StringResource("string:worker_vacation", "worker_vacation", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 23960, 35)))
    }

/**
 * Adds every resource of this file to the map under its bare key, which is the id without the
 * "string:" prefix. Each Res.string read forces that property's lazy build, so after one call all
 * fifty-three are constructed. Put replaces an entry that already has the same key, so if another
 * collector fills the same map with a clashing key, the call that runs last decides. The
 * annotation makes callers opt in to the internal resource API, as the file-level OptIn does here.
 */
@InternalResourceApi
internal fun _collectCommonMainString8Resources(map: MutableMap<String, StringResource>) {
  // Each key must equal the name inside the matching StringResource. The compiler does not check
  // this, so a renamed property needs its key here changed by hand.
  map.put("taxi_sub_success", Res.string.taxi_sub_success)
  map.put("terms_accept", Res.string.terms_accept)
  map.put("terms_body", Res.string.terms_body)
  map.put("terms_title", Res.string.terms_title)
  map.put("ticket_scan_invalid_title", Res.string.ticket_scan_invalid_title)
  map.put("ticket_scan_valid_title", Res.string.ticket_scan_valid_title)
  map.put("timeline_title", Res.string.timeline_title)
  map.put("topic_add_hint", Res.string.topic_add_hint)
  map.put("topic_add_title", Res.string.topic_add_title)
  map.put("translate_action", Res.string.translate_action)
  // A key missing from this list leaves its property usable by direct reference, but the key would
  // be absent from the map this function fills.
  map.put("unban", Res.string.unban)
  map.put("unknown_user", Res.string.unknown_user)
  map.put("verified_user", Res.string.verified_user)
  map.put("video_label", Res.string.video_label)
  map.put("videochat_interest_msg", Res.string.videochat_interest_msg)
  map.put("web3_offer_buy", Res.string.web3_offer_buy)
  map.put("web3_offer_text", Res.string.web3_offer_text)
  map.put("web3_offer_title", Res.string.web3_offer_title)
  map.put("webcams_empty", Res.string.webcams_empty)
  map.put("whats_new", Res.string.whats_new)
  map.put("widget_global_message", Res.string.widget_global_message)
  map.put("word_not_allowed", Res.string.word_not_allowed)
  map.put("work_empty", Res.string.work_empty)
  map.put("work_meetings_empty", Res.string.work_meetings_empty)
  map.put("work_search_hint", Res.string.work_search_hint)
  map.put("work_sub_calendar", Res.string.work_sub_calendar)
  map.put("work_sub_jobs", Res.string.work_sub_jobs)
  map.put("work_sub_services", Res.string.work_sub_services)
  map.put("worker_about", Res.string.worker_about)
  map.put("worker_available", Res.string.worker_available)
  map.put("worker_card_sent", Res.string.worker_card_sent)
  map.put("worker_cv", Res.string.worker_cv)
  map.put("worker_cv_make", Res.string.worker_cv_make)
  map.put("worker_cv_none", Res.string.worker_cv_none)
  map.put("worker_cv_pick", Res.string.worker_cv_pick)
  map.put("worker_cv_too_big", Res.string.worker_cv_too_big)
  map.put("worker_doctor", Res.string.worker_doctor)
  map.put("worker_education", Res.string.worker_education)
  map.put("worker_email", Res.string.worker_email)
  map.put("worker_experience", Res.string.worker_experience)
  map.put("worker_first_name", Res.string.worker_first_name)
  map.put("worker_hint", Res.string.worker_hint)
  map.put("worker_languages", Res.string.worker_languages)
  map.put("worker_last_name", Res.string.worker_last_name)
  map.put("worker_licence", Res.string.worker_licence)
  map.put("worker_pay", Res.string.worker_pay)
  map.put("worker_phone", Res.string.worker_phone)
  map.put("worker_place", Res.string.worker_place)
  map.put("worker_position", Res.string.worker_position)
  map.put("worker_send", Res.string.worker_send)
  map.put("worker_skills", Res.string.worker_skills)
  map.put("worker_types", Res.string.worker_types)
  // This last put closes the run from taxi_sub_success to worker_vacation. The map grows by
  // fifty-three only when none of these keys was present beforehand.
  map.put("worker_vacation", Res.string.worker_vacation)
}
