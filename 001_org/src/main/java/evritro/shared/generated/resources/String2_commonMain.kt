/*
 * Declares lazily built string handles for the keys group_invite_sent through
 * manual_location_not_found, and registers them by key in a map the caller supplies. Each handle
 * is a StringResource built from three parts: an id of the form "string:<key>", the bare key, and
 * a single ResourceItem. That item has an empty qualifier set and points at a byte range (offset,
 * size) of the values file under MD. The constructors only record where the text lives; reading it
 * is left to whoever resolves the handle. _collectCommonMainString2Resources reads every property,
 * so calling it forces each lazy block to run once.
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

@delegate:ResourceContentHash(-1651754780)
internal val Res.string.group_invite_sent: StringResource by lazy {
      // by lazy runs this block on the first read of the property and caches the result, so every
      // later read returns the same instance. Kotlin's default lazy mode synchronizes that first
      // read across threads. The range starts at 5667 and is 53 bytes long, so it covers bytes
      // 5667 to 5719. group_members starts at 5721, which leaves one byte between the two ranges,
      // matching the line-per-string layout.
      StringResource("string:group_invite_sent", "group_invite_sent", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 5667, 53)))
    }

/**
 * This range sits far from group_invite_sent, near offset 24175, not at its alphabetical
 * neighbour. 24175 + 28 = 24203, and group_leave starts at 24204, so these three keys form their
 * own run. An offset therefore cannot be inferred from a key's alphabetical position; it has to
 * match the values file byte for byte.
 */
internal val Res.string.group_invite: StringResource by lazy {
      StringResource("string:group_invite", "group_invite", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 24175, 28)))
    }

/**
 * 24204 + 35 = 24239, so this range covers bytes 24204 to 24238. group_new starts at 24240, after
 * the same one-byte gap seen between every adjacent pair in this file.
 */
internal val Res.string.group_leave: StringResource by lazy {
      StringResource("string:group_leave", "group_leave", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 24204, 35)))
    }

/**
 * The empty first argument to ResourceItem is the qualifier set. Since this handle has a single
 * item with no qualifiers, resolution has only one candidate to choose, for any locale or theme.
 */
internal val Res.string.group_new: StringResource by lazy {
      StringResource("string:group_new", "group_new", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 24240, 29)))
    }

/**
 * 5721 + 33 = 5754, and group_photo_nsfw follows at 5755. The run that begins at group_invite_sent
 * continues without holes through manual_location_not_found.
 */
@delegate:ResourceContentHash(-2135085350)
internal val Res.string.group_members: StringResource by lazy {
      StringResource("string:group_members", "group_members", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 5721, 33)))
    }

/**
 * At 80 bytes this is one of the longer entries in this file. Its range ends at 5834, and
 * guide_art opens the guide_ run at 5836.
 */
@delegate:ResourceContentHash(-1490135709)
internal val Res.string.group_photo_nsfw: StringResource by lazy {
      StringResource("string:group_photo_nsfw", "group_photo_nsfw", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 5755, 80)))
    }

/**
 * The guide_ starts chain by "start + size + 1". 5836 + 21 + 1 = 5858 for guide_clubs; 5858 + 27 +
 * 1 = 5886 for guide_hotels; 5886 + 28 + 1 = 5915 for guide_party.
 */
@delegate:ResourceContentHash(371816628)
internal val Res.string.guide_art: StringResource by lazy {
      StringResource("string:guide_art", "guide_art", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 5836, 21)))
    }

@delegate:ResourceContentHash(-1574337460)
internal val Res.string.guide_clubs: StringResource by lazy {
      StringResource("string:guide_clubs", "guide_clubs", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 5858, 27)))
    }

@delegate:ResourceContentHash(-1066029287)
internal val Res.string.guide_hotels: StringResource by lazy {
      StringResource("string:guide_hotels", "guide_hotels", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 5886, 28)))
    }

@delegate:ResourceContentHash(-1701571553)
internal val Res.string.guide_party: StringResource by lazy {
      StringResource("string:guide_party", "guide_party", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 5915, 27)))
    }

/**
 * 5943 + 34 + 1 = 5978, which is where guide_restaurants starts. A size edited here without
 * shifting every later offset would make the next reads straddle two lines.
 */
@delegate:ResourceContentHash(1494583224)
internal val Res.string.guide_privates: StringResource by lazy {
      StringResource("string:guide_privates", "guide_privates", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 5943, 34)))
    }

@delegate:ResourceContentHash(-215996469)
internal val Res.string.guide_restaurants: StringResource by lazy {
      StringResource("string:guide_restaurants", "guide_restaurants", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 5978, 41)))
    }

/**
 * guide_wellness starts at 6020, which is 5978 + 41 + 1. It ends at 6053, and hide_after_seen
 * picks up at 6055.
 */
@delegate:ResourceContentHash(487926526)
internal val Res.string.guide_wellness: StringResource by lazy {
      StringResource("string:guide_wellness", "guide_wellness", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 6020, 34)))
    }

@delegate:ResourceContentHash(1095488228)
internal val Res.string.hide_after_seen: StringResource by lazy {
      StringResource("string:hide_after_seen", "hide_after_seen", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 6055, 47)))
    }

/**
 * 6103 + 66 = 6169, so incident_kind_app_bug starts at 6170. Each range has its own size, so sizes
 * differ freely from entry to entry while the one-byte gap stays fixed.
 */
@delegate:ResourceContentHash(1061765260)
internal val Res.string.image_check_failed: StringResource by lazy {
      StringResource("string:image_check_failed", "image_check_failed", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 6103, 66)))
    }

/**
 * The incident_kind_ starts run from 6170 to 6643 with no holes: 6170, 6212, 6269, 6327, 6383,
 * 6432, 6495, 6552, 6600, 6643. Each is the previous start plus its size plus one, for example
 * 6212 + 56 + 1 = 6269.
 */
@delegate:ResourceContentHash(-1193647571)
internal val Res.string.incident_kind_app_bug: StringResource by lazy {
      StringResource("string:incident_kind_app_bug", "incident_kind_app_bug", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 6170, 41)))
    }

@delegate:ResourceContentHash(775577263)
internal val Res.string.incident_kind_change_request: StringResource by lazy {
      StringResource("string:incident_kind_change_request", "incident_kind_change_request", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 6212, 56)))
    }

@delegate:ResourceContentHash(123609804)
internal val Res.string.incident_kind_content_removal: StringResource by lazy {
      StringResource("string:incident_kind_content_removal", "incident_kind_content_removal", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 6269, 57)))
    }

@delegate:ResourceContentHash(-355521910)
internal val Res.string.incident_kind_fake_identity: StringResource by lazy {
      StringResource("string:incident_kind_fake_identity", "incident_kind_fake_identity", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 6327, 55)))
    }

@delegate:ResourceContentHash(708090544)
internal val Res.string.incident_kind_harassment: StringResource by lazy {
      StringResource("string:incident_kind_harassment", "incident_kind_harassment", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 6383, 48)))
    }

/**
 * Although this key has a hint suffix instead of a kind name, its bytes sit inside the same run.
 * The hint starts at 6432 = 6383 + 48 + 1, and incident_kind_identity_theft starts at 6495 = 6432
 * + 62 + 1.
 */
@delegate:ResourceContentHash(-221944834)
internal val Res.string.incident_kind_hint: StringResource by lazy {
      StringResource("string:incident_kind_hint", "incident_kind_hint", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 6432, 62)))
    }

@delegate:ResourceContentHash(1562358820)
internal val Res.string.incident_kind_identity_theft: StringResource by lazy {
      StringResource("string:incident_kind_identity_theft", "incident_kind_identity_theft", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 6495, 56)))
    }

@delegate:ResourceContentHash(1165951928)
internal val Res.string.incident_kind_legal: StringResource by lazy {
      StringResource("string:incident_kind_legal", "incident_kind_legal", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 6552, 47)))
    }

@delegate:ResourceContentHash(-1311131094)
internal val Res.string.incident_kind_stalking: StringResource by lazy {
      StringResource("string:incident_kind_stalking", "incident_kind_stalking", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 6600, 42)))
    }

@delegate:ResourceContentHash(-1411500531)
internal val Res.string.incident_kind_technical: StringResource by lazy {
      // incident_kind_technical ends at 6697 (6643 + 55 - 1), so invoice_amount starts the
      // invoice_ run at 6699.
      StringResource("string:incident_kind_technical", "incident_kind_technical", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 6643, 55)))
    }

/**
 * The invoice_ ranges chain from 6699 to 7134: 6699 + 30 + 1 = 6730 for invoice_balance, and 6730
 * + 39 + 1 = 6770 for invoice_customer.
 */
@delegate:ResourceContentHash(128322304)
internal val Res.string.invoice_amount: StringResource by lazy {
      StringResource("string:invoice_amount", "invoice_amount", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 6699, 30)))
    }

@delegate:ResourceContentHash(274709814)
internal val Res.string.invoice_balance: StringResource by lazy {
      StringResource("string:invoice_balance", "invoice_balance", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 6730, 39)))
    }

@delegate:ResourceContentHash(-1408250793)
internal val Res.string.invoice_customer: StringResource by lazy {
      StringResource("string:invoice_customer", "invoice_customer", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 6770, 36)))
    }

@delegate:ResourceContentHash(117846350)
internal val Res.string.invoice_footer: StringResource by lazy {
      StringResource("string:invoice_footer", "invoice_footer", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 6807, 58)))
    }

@delegate:ResourceContentHash(-1854122163)
internal val Res.string.invoice_issued: StringResource by lazy {
      StringResource("string:invoice_issued", "invoice_issued", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 6866, 30)))
    }

@delegate:ResourceContentHash(515407770)
internal val Res.string.invoice_item: StringResource by lazy {
      StringResource("string:invoice_item", "invoice_item", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 6897, 28)))
    }

@delegate:ResourceContentHash(1853491185)
internal val Res.string.invoice_number: StringResource by lazy {
      StringResource("string:invoice_number", "invoice_number", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 6926, 38)))
    }

@delegate:ResourceContentHash(-1727857157)
internal val Res.string.invoice_pay_by: StringResource by lazy {
      StringResource("string:invoice_pay_by", "invoice_pay_by", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 6965, 30)))
    }

@delegate:ResourceContentHash(-510737687)
internal val Res.string.invoice_qty: StringResource by lazy {
      // At 23 bytes, invoice_qty is the shortest of the invoice_ entries. 6996 + 23 + 1 = 7020,
      // where invoice_supplier starts.
      StringResource("string:invoice_qty", "invoice_qty", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 6996, 23)))
    }

@delegate:ResourceContentHash(-411799072)
internal val Res.string.invoice_supplier: StringResource by lazy {
      StringResource("string:invoice_supplier", "invoice_supplier", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 7020, 36)))
    }

@delegate:ResourceContentHash(1122440935)
internal val Res.string.invoice_title: StringResource by lazy {
      StringResource("string:invoice_title", "invoice_title", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 7057, 33)))
    }

@delegate:ResourceContentHash(-1645044768)
internal val Res.string.invoice_unit_price: StringResource by lazy {
      StringResource("string:invoice_unit_price", "invoice_unit_price", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 7091, 42)))
    }

@delegate:ResourceContentHash(320246922)
internal val Res.string.invoice_zero: StringResource by lazy {
      // invoice_zero covers 7134 to 7169, and job_book_action follows at 7171. Every job_ entry
      // except the four job_term_ ones belongs to this low run.
      StringResource("string:invoice_zero", "invoice_zero", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 7134, 36)))
    }

@delegate:ResourceContentHash(700393282)
internal val Res.string.job_book_action: StringResource by lazy {
      StringResource("string:job_book_action", "job_book_action", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 7171, 51)))
    }

@delegate:ResourceContentHash(413980579)
internal val Res.string.job_booked_msg: StringResource by lazy {
      StringResource("string:job_booked_msg", "job_booked_msg", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 7223, 50)))
    }

@delegate:ResourceContentHash(1794787046)
internal val Res.string.job_confirm_action: StringResource by lazy {
      StringResource("string:job_confirm_action", "job_confirm_action", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 7274, 38)))
    }

@delegate:ResourceContentHash(1569160155)
internal val Res.string.job_join: StringResource by lazy {
      // 7313 + 24 = 7337, so job_kind_employee starts at 7338. The four job_kind_ entries then
      // follow at 7338, 7384, 7434 and 7482.
      StringResource("string:job_join", "job_join", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 7313, 24)))
    }

@delegate:ResourceContentHash(-2044692864)
internal val Res.string.job_kind_employee: StringResource by lazy {
      StringResource("string:job_kind_employee", "job_kind_employee", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 7338, 45)))
    }

@delegate:ResourceContentHash(672503549)
internal val Res.string.job_kind_provider: StringResource by lazy {
      StringResource("string:job_kind_provider", "job_kind_provider", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 7384, 49)))
    }

@delegate:ResourceContentHash(1526412800)
internal val Res.string.job_kind_seeker: StringResource by lazy {
      StringResource("string:job_kind_seeker", "job_kind_seeker", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 7434, 47)))
    }

@delegate:ResourceContentHash(-508443048)
internal val Res.string.job_kind_service: StringResource by lazy {
      StringResource("string:job_kind_service", "job_kind_service", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 7482, 44)))
    }

@delegate:ResourceContentHash(829343884)
internal val Res.string.job_meeting_confirmed: StringResource by lazy {
      StringResource("string:job_meeting_confirmed", "job_meeting_confirmed", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 7527, 53)))
    }

@delegate:ResourceContentHash(1082767334)
internal val Res.string.job_meeting_pending: StringResource by lazy {
      StringResource("string:job_meeting_pending", "job_meeting_pending", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 7581, 55)))
    }

@delegate:ResourceContentHash(-163504848)
internal val Res.string.job_meeting_rejected: StringResource by lazy {
      StringResource("string:job_meeting_rejected", "job_meeting_rejected", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 7637, 52)))
    }

/**
 * job_meeting_title starts at 7690 = 7637 + 52 + 1, right after job_meeting_rejected. The
 * job_meeting_ entries run 7527, 7581, 7637, 7690.
 */
@delegate:ResourceContentHash(-1040883401)
internal val Res.string.job_meeting_title: StringResource by lazy {
      StringResource("string:job_meeting_title", "job_meeting_title", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 7690, 37)))
    }

@delegate:ResourceContentHash(-1221120969)
internal val Res.string.job_no_slots: StringResource by lazy {
      StringResource("string:job_no_slots", "job_no_slots", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 7728, 40)))
    }

@delegate:ResourceContentHash(1103714241)
internal val Res.string.job_reject_action: StringResource by lazy {
      StringResource("string:job_reject_action", "job_reject_action", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 7769, 37)))
    }

@delegate:ResourceContentHash(-1910193842)
internal val Res.string.job_slots_add: StringResource by lazy {
      StringResource("string:job_slots_add", "job_slots_add", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 7807, 33)))
    }

@delegate:ResourceContentHash(436021626)
internal val Res.string.job_slots_title: StringResource by lazy {
      // job_slots_title ends at 7879 (7841 + 39 - 1), and label_tip starts at 7881. So the low run
      // skips the job_term_ entries declared between them.
      StringResource("string:job_slots_title", "job_slots_title", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 7841, 39)))
    }

@delegate:ResourceContentHash(518971296)
internal val Res.string.job_term_12: StringResource by lazy {
      // The job_term_ ranges live in the high run with the three group_ entries: 23996 + 31 =
      // 24027, and job_term_3 starts at 24028. They follow the numeric order 12, 3, 6, open, which
      // is sorted as text, not as numbers.
      StringResource("string:job_term_12", "job_term_12", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 23996, 31)))
    }

@delegate:ResourceContentHash(-1974922961)
internal val Res.string.job_term_3: StringResource by lazy {
      StringResource("string:job_term_3", "job_term_3", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 24028, 30)))
    }

@delegate:ResourceContentHash(-381098149)
internal val Res.string.job_term_6: StringResource by lazy {
      StringResource("string:job_term_6", "job_term_6", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 24059, 30)))
    }

@delegate:ResourceContentHash(1791411423)
internal val Res.string.job_term_open: StringResource by lazy {
      // job_term_open covers 24090 to 24126. The next start shown is group_invite at 24175, so
      // this run is not contiguous with the group_ run.
      StringResource("string:job_term_open", "job_term_open", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 24090, 37)))
    }

@delegate:ResourceContentHash(-1122364685)
internal val Res.string.label_tip: StringResource by lazy {
      StringResource("string:label_tip", "label_tip", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 7881, 21)))
    }

@delegate:ResourceContentHash(1800676776)
internal val Res.string.lf_chat: StringResource by lazy {
      StringResource("string:lf_chat", "lf_chat", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 7903, 23)))
    }

@delegate:ResourceContentHash(1926092094)
internal val Res.string.lf_dates: StringResource by lazy {
      StringResource("string:lf_dates", "lf_dates", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 7927, 24)))
    }

@delegate:ResourceContentHash(-2020143894)
internal val Res.string.lf_friends: StringResource by lazy {
      StringResource("string:lf_friends", "lf_friends", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 7952, 30)))
    }

@delegate:ResourceContentHash(1699278930)
internal val Res.string.lf_fun: StringResource by lazy {
      // At 18 bytes, lf_fun is the shortest range in this file. 7983 + 18 = 8001, so lf_now starts
      // at 8002.
      StringResource("string:lf_fun", "lf_fun", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 7983, 18)))
    }

@delegate:ResourceContentHash(1698744828)
internal val Res.string.lf_now: StringResource by lazy {
      StringResource("string:lf_now", "lf_now", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 8002, 26)))
    }

@delegate:ResourceContentHash(-281627358)
internal val Res.string.lf_relationship: StringResource by lazy {
      StringResource("string:lf_relationship", "lf_relationship", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 8029, 39)))
    }

@delegate:ResourceContentHash(2146208302)
internal val Res.string.location_permission_required: StringResource by lazy {
      // At 84 bytes, this is the longest range in this file. 8069 + 84 = 8153, so
      // manual_location_not_found starts at 8154.
      StringResource("string:location_permission_required", "location_permission_required", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 8069, 84)))
    }

@delegate:ResourceContentHash(886984897)
internal val Res.string.manual_location_not_found: StringResource by lazy {
      // manual_location_not_found covers bytes 8154 to 8210. me_suffix, declared in
      // String3_commonMain.kt, starts at 8212, so the low run carries on into the next file.
      StringResource("string:manual_location_not_found", "manual_location_not_found", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 8154, 57)))
    }

@InternalResourceApi
internal fun _collectCommonMainString2Resources(map: MutableMap<String, StringResource>) {
  // Reading Res.string.group_invite_sent here is what triggers its lazy block, so after one call
  // every handle in this file is built. A later call rebuilds nothing and only rewrites the same
  // values.
  map.put("group_invite_sent", Res.string.group_invite_sent)
  // Each map key equals the second argument of its StringResource. Because put replaces on a
  // duplicate key, a key shared with another collector would keep whichever handle was registered
  // last. No key repeats within this function.
  map.put("group_invite", Res.string.group_invite)
  map.put("group_leave", Res.string.group_leave)
  map.put("group_new", Res.string.group_new)
  map.put("group_members", Res.string.group_members)
  map.put("group_photo_nsfw", Res.string.group_photo_nsfw)
  map.put("guide_art", Res.string.guide_art)
  map.put("guide_clubs", Res.string.guide_clubs)
  map.put("guide_hotels", Res.string.guide_hotels)
  map.put("guide_party", Res.string.guide_party)
  map.put("guide_privates", Res.string.guide_privates)
  map.put("guide_restaurants", Res.string.guide_restaurants)
  map.put("guide_wellness", Res.string.guide_wellness)
  map.put("hide_after_seen", Res.string.hide_after_seen)
  map.put("image_check_failed", Res.string.image_check_failed)
  map.put("incident_kind_app_bug", Res.string.incident_kind_app_bug)
  map.put("incident_kind_change_request", Res.string.incident_kind_change_request)
  map.put("incident_kind_content_removal", Res.string.incident_kind_content_removal)
  map.put("incident_kind_fake_identity", Res.string.incident_kind_fake_identity)
  map.put("incident_kind_harassment", Res.string.incident_kind_harassment)
  map.put("incident_kind_hint", Res.string.incident_kind_hint)
  map.put("incident_kind_identity_theft", Res.string.incident_kind_identity_theft)
  map.put("incident_kind_legal", Res.string.incident_kind_legal)
  map.put("incident_kind_stalking", Res.string.incident_kind_stalking)
  map.put("incident_kind_technical", Res.string.incident_kind_technical)
  map.put("invoice_amount", Res.string.invoice_amount)
  map.put("invoice_balance", Res.string.invoice_balance)
  map.put("invoice_customer", Res.string.invoice_customer)
  map.put("invoice_footer", Res.string.invoice_footer)
  map.put("invoice_issued", Res.string.invoice_issued)
  map.put("invoice_item", Res.string.invoice_item)
  map.put("invoice_number", Res.string.invoice_number)
  map.put("invoice_pay_by", Res.string.invoice_pay_by)
  map.put("invoice_qty", Res.string.invoice_qty)
  map.put("invoice_supplier", Res.string.invoice_supplier)
  map.put("invoice_title", Res.string.invoice_title)
  map.put("invoice_unit_price", Res.string.invoice_unit_price)
  map.put("invoice_zero", Res.string.invoice_zero)
  map.put("job_book_action", Res.string.job_book_action)
  map.put("job_booked_msg", Res.string.job_booked_msg)
  map.put("job_confirm_action", Res.string.job_confirm_action)
  map.put("job_join", Res.string.job_join)
  map.put("job_kind_employee", Res.string.job_kind_employee)
  map.put("job_kind_provider", Res.string.job_kind_provider)
  map.put("job_kind_seeker", Res.string.job_kind_seeker)
  map.put("job_kind_service", Res.string.job_kind_service)
  map.put("job_meeting_confirmed", Res.string.job_meeting_confirmed)
  map.put("job_meeting_pending", Res.string.job_meeting_pending)
  map.put("job_meeting_rejected", Res.string.job_meeting_rejected)
  map.put("job_meeting_title", Res.string.job_meeting_title)
  map.put("job_no_slots", Res.string.job_no_slots)
  map.put("job_reject_action", Res.string.job_reject_action)
  map.put("job_slots_add", Res.string.job_slots_add)
  map.put("job_slots_title", Res.string.job_slots_title)
  map.put("job_term_12", Res.string.job_term_12)
  map.put("job_term_3", Res.string.job_term_3)
  map.put("job_term_6", Res.string.job_term_6)
  map.put("job_term_open", Res.string.job_term_open)
  map.put("label_tip", Res.string.label_tip)
  map.put("lf_chat", Res.string.lf_chat)
  map.put("lf_dates", Res.string.lf_dates)
  map.put("lf_friends", Res.string.lf_friends)
  map.put("lf_fun", Res.string.lf_fun)
  map.put("lf_now", Res.string.lf_now)
  map.put("lf_relationship", Res.string.lf_relationship)
  map.put("location_permission_required", Res.string.location_permission_required)
  // The puts follow declaration order, not byte order in the values file. Map semantics ignore
  // order, so entries can be added here in any position.
  map.put("manual_location_not_found", Res.string.manual_location_not_found)
}
