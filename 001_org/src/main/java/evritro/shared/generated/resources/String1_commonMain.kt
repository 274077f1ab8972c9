/*
 * Carries on the same scheme for the next 61 text keys: one lazily built StringResource per key as
 * an internal extension on Res.string, and _collectCommonMainString1Resources to copy them all
 * into a caller's map. Each item again has no qualifiers and reads a byte slice of
 * strings.commonMain.cvr under MD. Offsets pick up at 2923, one byte after bug_star ends in
 * String0_commonMain.kt, and run back to back in declaration order to group_invite_preview, whose
 * last byte is 5665. The one entry outside that run is exit_prompt_background, whose slice starts
 * at 24128, so its neighbours exit_prompt_quit and file_not_ready sit next to each other in the
 * values file. Calling the collector reads every property and so builds all 61 objects.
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
 * The offset 2923 comes from String0_commonMain.kt: bug_star at 2894 + 28 + 1. The MD used here is
 * this file's own private copy, so a change to the prefix has to be made in both files for the two
 * halves to keep reading the same values file.
 */
@delegate:ResourceContentHash(2134325794)
internal val Res.string.bug_tip_only: StringResource by lazy {
      StringResource("string:bug_tip_only", "bug_tip_only", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 2923, 76)))
    }

@delegate:ResourceContentHash(866556739)
internal val Res.string.business_about: StringResource by lazy {
      // 2923 + 76 + 1 = 3000 for business_about; its 34 bytes end at 3033.
      StringResource("string:business_about", "business_about", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 3000, 34)))
    }

@delegate:ResourceContentHash(-1251886045)
internal val Res.string.business_unverified: StringResource by lazy {
      // business_unverified starts at 3000 + 34 + 1 = 3035 and its 43 bytes end at 3077.
      StringResource("string:business_unverified", "business_unverified", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 3035, 43)))
    }

@delegate:ResourceContentHash(108789282)
internal val Res.string.call_record: StringResource by lazy {
      // call_record is 27 bytes from 3079; 3079 is 3035 + 43 + 1.
      StringResource("string:call_record", "call_record", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 3079, 27)))
    }

@delegate:ResourceContentHash(1307670591)
internal val Res.string.call_unanswered: StringResource by lazy {
      StringResource("string:call_unanswered", "call_unanswered", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 3107, 43)))
    }

@delegate:ResourceContentHash(-326643811)
internal val Res.string.cancel: StringResource by lazy {
      // cancel and common_cancel further down are separate keys with their own slices, 3151 here
      // and 3884 there; nothing in these declarations links one to the other.
      StringResource("string:cancel", "cancel", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 3151, 22)))
    }

@delegate:ResourceContentHash(-1172532739)
internal val Res.string.cart_added: StringResource by lazy {
      // Reading the property twice returns the same object: the lazy delegate stores the first
      // result and skips this block afterwards.
      StringResource("string:cart_added", "cart_added", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 3174, 38)))
    }

@delegate:ResourceContentHash(2109815678)
internal val Res.string.cart_empty: StringResource by lazy {
      StringResource("string:cart_empty", "cart_empty", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 3213, 42)))
    }

@delegate:ResourceContentHash(2034996035)
internal val Res.string.cart_order: StringResource by lazy {
      // cart_order and cart_order_message both take 34 bytes, at 3256 and 3291; equal sizes say
      // nothing about content, and each reads only its own range.
      StringResource("string:cart_order", "cart_order", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 3256, 34)))
    }

@delegate:ResourceContentHash(18854028)
internal val Res.string.cart_order_message: StringResource by lazy {
      StringResource("string:cart_order_message", "cart_order_message", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 3291, 34)))
    }

@delegate:ResourceContentHash(-14062170)
internal val Res.string.cart_order_sent: StringResource by lazy {
      StringResource("string:cart_order_sent", "cart_order_sent", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 3326, 39)))
    }

@delegate:ResourceContentHash(1310598441)
internal val Res.string.cart_title: StringResource by lazy {
      StringResource("string:cart_title", "cart_title", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 3366, 26)))
    }

@delegate:ResourceContentHash(1903106072)
internal val Res.string.cart_total: StringResource by lazy {
      StringResource("string:cart_total", "cart_total", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 3393, 26)))
    }

@delegate:ResourceContentHash(1973662580)
internal val Res.string.catchup_banner: StringResource by lazy {
      // 3420 + 78 + 1 = 3499 gives where catchup_waiting starts.
      StringResource("string:catchup_banner", "catchup_banner", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 3420, 78)))
    }

@delegate:ResourceContentHash(-511029412)
internal val Res.string.catchup_waiting: StringResource by lazy {
      // catchup_waiting's 67 bytes end at 3565; chip_topic starts at 3567.
      StringResource("string:catchup_waiting", "catchup_waiting", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 3499, 67)))
    }

@delegate:ResourceContentHash(189352336)
internal val Res.string.chip_topic: StringResource by lazy {
      StringResource("string:chip_topic", "chip_topic", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 3567, 30)))
    }

@delegate:ResourceContentHash(-500530077)
internal val Res.string.cli_approval_code_hint: StringResource by lazy {
      // At 86 bytes, 3598 through 3683, this is the largest slice in this file.
      StringResource("string:cli_approval_code_hint", "cli_approval_code_hint", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 3598, 86)))
    }

@delegate:ResourceContentHash(1265735490)
internal val Res.string.cli_approval_title: StringResource by lazy {
      // 3598 + 86 + 1 = 3685.
      StringResource("string:cli_approval_title", "cli_approval_title", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 3685, 62)))
    }

@delegate:ResourceContentHash(1009343186)
internal val Res.string.cli_approval_warning: StringResource by lazy {
      StringResource("string:cli_approval_warning", "cli_approval_warning", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 3748, 84)))
    }

@delegate:ResourceContentHash(776789253)
internal val Res.string.close: StringResource by lazy {
      // close is the smallest slice in this file at 21 bytes, 3833 through 3853.
      StringResource("string:close", "close", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 3833, 21)))
    }

@delegate:ResourceContentHash(356910410)
internal val Res.string.close_action: StringResource by lazy {
      StringResource("string:close_action", "close_action", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 3855, 28)))
    }

@delegate:ResourceContentHash(2023742335)
internal val Res.string.common_cancel: StringResource by lazy {
      // As with cancel, common_cancel is its own resource with its own id "string:common_cancel";
      // its offset is 3855 + 28 + 1 = 3884.
      StringResource("string:common_cancel", "common_cancel", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 3884, 29)))
    }

@delegate:ResourceContentHash(1291547540)
internal val Res.string.common_create: StringResource by lazy {
      // common_create starts at 3884 + 29 + 1 = 3914 and has the same 29-byte size as
      // common_cancel.
      StringResource("string:common_create", "common_create", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 3914, 29)))
    }

@delegate:ResourceContentHash(1539017327)
internal val Res.string.copied_toast: StringResource by lazy {
      StringResource("string:copied_toast", "copied_toast", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 3944, 28)))
    }

@delegate:ResourceContentHash(364126102)
internal val Res.string.demo_button: StringResource by lazy {
      // demo_button at 3973 = 3944 + 28 + 1.
      StringResource("string:demo_button", "demo_button", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 3973, 35)))
    }

@delegate:ResourceContentHash(329443271)
internal val Res.string.demo_restricted: StringResource by lazy {
      StringResource("string:demo_restricted", "demo_restricted", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 4009, 59)))
    }

@delegate:ResourceContentHash(-1903951531)
internal val Res.string.donate_thanks_post: StringResource by lazy {
      StringResource("string:donate_thanks_post", "donate_thanks_post", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 4069, 62)))
    }

@delegate:ResourceContentHash(-1335674794)
internal val Res.string.driver_city: StringResource by lazy {
      // The driver_ group begins at 4069 + 62 + 1 = 4132 and runs without interruption through
      // driver_zip, which ends at byte 4550.
      StringResource("string:driver_city", "driver_city", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 4132, 27)))
    }

@delegate:ResourceContentHash(-339348017)
internal val Res.string.driver_create: StringResource by lazy {
      StringResource("string:driver_create", "driver_create", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 4160, 41)))
    }

@delegate:ResourceContentHash(-508450288)
internal val Res.string.driver_dob: StringResource by lazy {
      // driver_dob at 4160 + 41 + 1 = 4202.
      StringResource("string:driver_dob", "driver_dob", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 4202, 38)))
    }

@delegate:ResourceContentHash(1886304053)
internal val Res.string.driver_email: StringResource by lazy {
      StringResource("string:driver_email", "driver_email", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 4241, 28)))
    }

@delegate:ResourceContentHash(-401755210)
internal val Res.string.driver_first: StringResource by lazy {
      StringResource("string:driver_first", "driver_first", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 4270, 36)))
    }

@delegate:ResourceContentHash(-1739830405)
internal val Res.string.driver_form_invalid: StringResource by lazy {
      // 75 bytes, 4307 through 4381.
      StringResource("string:driver_form_invalid", "driver_form_invalid", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 4307, 75)))
    }

@delegate:ResourceContentHash(1470539511)
internal val Res.string.driver_iban: StringResource by lazy {
      StringResource("string:driver_iban", "driver_iban", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 4383, 27)))
    }

@delegate:ResourceContentHash(-1929101684)
internal val Res.string.driver_last: StringResource by lazy {
      // driver_last at 4383 + 27 + 1 = 4411.
      StringResource("string:driver_last", "driver_last", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 4411, 31)))
    }

@delegate:ResourceContentHash(-1124591891)
internal val Res.string.driver_line1: StringResource by lazy {
      StringResource("string:driver_line1", "driver_line1", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 4443, 44)))
    }

@delegate:ResourceContentHash(1030197581)
internal val Res.string.driver_phone: StringResource by lazy {
      StringResource("string:driver_phone", "driver_phone", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 4488, 28)))
    }

@delegate:ResourceContentHash(-736187835)
internal val Res.string.driver_zip: StringResource by lazy {
      StringResource("string:driver_zip", "driver_zip", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 4517, 34)))
    }

@delegate:ResourceContentHash(-1296377665)
internal val Res.string.employment_agreement: StringResource by lazy {
      // employment_agreement at 4552 = 4517 + 34 + 1, right after driver_zip.
      StringResource("string:employment_agreement", "employment_agreement", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 4552, 48)))
    }

@delegate:ResourceContentHash(-1940321602)
internal val Res.string.employment_casual: StringResource by lazy {
      StringResource("string:employment_casual", "employment_casual", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 4601, 33)))
    }

@delegate:ResourceContentHash(465407584)
internal val Res.string.employment_contractor: StringResource by lazy {
      // employment_contractor at 4601 + 33 + 1 = 4635.
      StringResource("string:employment_contractor", "employment_contractor", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 4635, 45)))
    }

@delegate:ResourceContentHash(1861778814)
internal val Res.string.employment_full: StringResource by lazy {
      StringResource("string:employment_full", "employment_full", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 4681, 35)))
    }

@delegate:ResourceContentHash(-1924385500)
internal val Res.string.employment_part: StringResource by lazy {
      StringResource("string:employment_part", "employment_part", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 4717, 35)))
    }

@delegate:ResourceContentHash(-1966995749)
internal val Res.string.enter_code: StringResource by lazy {
      // enter_code starts at 4717 + 35 + 1 = 4753 and ends at 4786.
      StringResource("string:enter_code", "enter_code", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 4753, 34)))
    }

@delegate:ResourceContentHash(185604802)
internal val Res.string.exit_prompt_quit: StringResource by lazy {
      // exit_prompt_quit reads 4788 through 4819; the next slice in the run, 4788 + 32 + 1 = 4821,
      // belongs to file_not_ready rather than to the exit_prompt_background declared in between.
      StringResource("string:exit_prompt_quit", "exit_prompt_quit", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 4788, 32)))
    }

internal val Res.string.exit_prompt_background: StringResource by lazy {
      // This item reads 46 bytes starting at 24128, bytes 24128 through 24173, well past
      // group_invite_preview's last byte at 5665, so the offset arithmetic the neighbouring
      // entries follow does not give its position.
      StringResource("string:exit_prompt_background", "exit_prompt_background", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 24128, 46)))
    }

@delegate:ResourceContentHash(1674446482)
internal val Res.string.file_not_ready: StringResource by lazy {
      // 4821 = 4788 + 32 + 1 joins file_not_ready directly to exit_prompt_quit.
      StringResource("string:file_not_ready", "file_not_ready", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 4821, 62)))
    }

@delegate:ResourceContentHash(-2136486541)
internal val Res.string.file_old_peer: StringResource by lazy {
      StringResource("string:file_old_peer", "file_old_peer", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 4884, 69)))
    }

@delegate:ResourceContentHash(-551314777)
internal val Res.string.file_save_failed: StringResource by lazy {
      StringResource("string:file_save_failed", "file_save_failed", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 4954, 56)))
    }

@delegate:ResourceContentHash(140187480)
internal val Res.string.file_saved: StringResource by lazy {
      // file_saved at 4954 + 56 + 1 = 5011.
      StringResource("string:file_saved", "file_saved", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 5011, 34)))
    }

@delegate:ResourceContentHash(-1754254575)
internal val Res.string.file_too_big: StringResource by lazy {
      StringResource("string:file_too_big", "file_too_big", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 5046, 48)))
    }

@delegate:ResourceContentHash(1855723395)
internal val Res.string.follow_invite_sent: StringResource by lazy {
      StringResource("string:follow_invite_sent", "follow_invite_sent", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 5095, 46)))
    }

@delegate:ResourceContentHash(154357596)
internal val Res.string.follow_invite_title: StringResource by lazy {
      StringResource("string:follow_invite_title", "follow_invite_title", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 5142, 51)))
    }

@delegate:ResourceContentHash(314038644)
internal val Res.string.follow_old_version: StringResource by lazy {
      // follow_old_version spans 82 bytes, 5194 through 5275, so the next entry starts at 5277.
      StringResource("string:follow_old_version", "follow_old_version", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 5194, 82)))
    }

@delegate:ResourceContentHash(537406318)
internal val Res.string.follow_request_notif: StringResource by lazy {
      StringResource("string:follow_request_notif", "follow_request_notif", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 5277, 56)))
    }

@delegate:ResourceContentHash(1332353474)
internal val Res.string.follow_request_sent: StringResource by lazy {
      // follow_request_sent at 5277 + 56 + 1 = 5334.
      StringResource("string:follow_request_sent", "follow_request_sent", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 5334, 55)))
    }

@delegate:ResourceContentHash(337119493)
internal val Res.string.follow_show_timeline: StringResource by lazy {
      StringResource("string:follow_show_timeline", "follow_show_timeline", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 5390, 52)))
    }

@delegate:ResourceContentHash(376001282)
internal val Res.string.followers_empty: StringResource by lazy {
      // followers_empty at 5390 + 52 + 1 = 5443.
      StringResource("string:followers_empty", "followers_empty", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 5443, 47)))
    }

@delegate:ResourceContentHash(-1051713650)
internal val Res.string.gallery_archive_missing: StringResource by lazy {
      StringResource("string:gallery_archive_missing", "gallery_archive_missing", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 5491, 71)))
    }

@delegate:ResourceContentHash(61555197)
internal val Res.string.google_prefill: StringResource by lazy {
      // google_prefill at 5491 + 71 + 1 = 5563.
      StringResource("string:google_prefill", "google_prefill", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 5563, 50)))
    }

@delegate:ResourceContentHash(-987388424)
internal val Res.string.group_invite_preview: StringResource by lazy {
      // group_invite_preview is the last slice of the run: 5614 + 52 puts its final byte at 5665.
      StringResource("string:group_invite_preview", "group_invite_preview", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 5614, 52)))
    }

/**
 * Like the collector in String0_commonMain.kt, this one is marked internal resource API, so its
 * callers must opt in. Its keys do not overlap the other collector's, so calling both on one map
 * leaves 121 distinct keys without either replacing the other's entries.
 */
@InternalResourceApi
internal fun _collectCommonMainString1Resources(map: MutableMap<String, StringResource>) {
  // Each put runs a getter and so the lazy block behind it; the 61 puts build all 61 resources
  // declared above. put replaces an existing value under the same key.
  map.put("bug_tip_only", Res.string.bug_tip_only)
  map.put("business_about", Res.string.business_about)
  map.put("business_unverified", Res.string.business_unverified)
  map.put("call_record", Res.string.call_record)
  map.put("call_unanswered", Res.string.call_unanswered)
  map.put("cancel", Res.string.cancel)
  map.put("cart_added", Res.string.cart_added)
  map.put("cart_empty", Res.string.cart_empty)
  map.put("cart_order", Res.string.cart_order)
  map.put("cart_order_message", Res.string.cart_order_message)
  map.put("cart_order_sent", Res.string.cart_order_sent)
  map.put("cart_title", Res.string.cart_title)
  map.put("cart_total", Res.string.cart_total)
  map.put("catchup_banner", Res.string.catchup_banner)
  map.put("catchup_waiting", Res.string.catchup_waiting)
  map.put("chip_topic", Res.string.chip_topic)
  map.put("cli_approval_code_hint", Res.string.cli_approval_code_hint)
  map.put("cli_approval_title", Res.string.cli_approval_title)
  map.put("cli_approval_warning", Res.string.cli_approval_warning)
  map.put("close", Res.string.close)
  map.put("close_action", Res.string.close_action)
  map.put("common_cancel", Res.string.common_cancel)
  map.put("common_create", Res.string.common_create)
  map.put("copied_toast", Res.string.copied_toast)
  map.put("demo_button", Res.string.demo_button)
  map.put("demo_restricted", Res.string.demo_restricted)
  map.put("donate_thanks_post", Res.string.donate_thanks_post)
  map.put("driver_city", Res.string.driver_city)
  map.put("driver_create", Res.string.driver_create)
  map.put("driver_dob", Res.string.driver_dob)
  map.put("driver_email", Res.string.driver_email)
  map.put("driver_first", Res.string.driver_first)
  map.put("driver_form_invalid", Res.string.driver_form_invalid)
  map.put("driver_iban", Res.string.driver_iban)
  map.put("driver_last", Res.string.driver_last)
  map.put("driver_line1", Res.string.driver_line1)
  map.put("driver_phone", Res.string.driver_phone)
  map.put("driver_zip", Res.string.driver_zip)
  map.put("employment_agreement", Res.string.employment_agreement)
  map.put("employment_casual", Res.string.employment_casual)
  map.put("employment_contractor", Res.string.employment_contractor)
  map.put("employment_full", Res.string.employment_full)
  map.put("employment_part", Res.string.employment_part)
  map.put("enter_code", Res.string.enter_code)
  // exit_prompt_background is put before exit_prompt_quit, the reverse of their declaration order;
  // lookups by key are unaffected, though an insertion-ordered map will list them this way.
  map.put("exit_prompt_background", Res.string.exit_prompt_background)
  map.put("exit_prompt_quit", Res.string.exit_prompt_quit)
  map.put("file_not_ready", Res.string.file_not_ready)
  map.put("file_old_peer", Res.string.file_old_peer)
  map.put("file_save_failed", Res.string.file_save_failed)
  map.put("file_saved", Res.string.file_saved)
  map.put("file_too_big", Res.string.file_too_big)
  map.put("follow_invite_sent", Res.string.follow_invite_sent)
  map.put("follow_invite_title", Res.string.follow_invite_title)
  map.put("follow_old_version", Res.string.follow_old_version)
  map.put("follow_request_notif", Res.string.follow_request_notif)
  map.put("follow_request_sent", Res.string.follow_request_sent)
  map.put("follow_show_timeline", Res.string.follow_show_timeline)
  map.put("followers_empty", Res.string.followers_empty)
  map.put("gallery_archive_missing", Res.string.gallery_archive_missing)
  map.put("google_prefill", Res.string.google_prefill)
  // group_invite_preview is the last key this function puts.
  map.put("group_invite_preview", Res.string.group_invite_preview)
}
