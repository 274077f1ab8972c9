/*
 * Declares one StringResource per text key as a lazily built extension property on Res.string, and
 * a function that copies all 60 of them into a caller's map under their bare keys. Each resource
 * gets the id "string:" plus its key and a single ResourceItem with no qualifiers, pointing at
 * strings.commonMain.cvr under MD with a byte offset and size. The slices run back to back in
 * declaration order, each starting one byte past the end of the previous one, from offset 0 up to
 * bug_star, which ends just before String1_commonMain.kt continues at 2923. No object exists until
 * its property is first read; calling _collectCommonMainString0Resources reads every property and
 * so builds them all. The file-level opt-in is what lets the code here use the library's internal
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

@delegate:ResourceContentHash(-518246139)
internal val Res.string.add: StringResource by lazy {
      // The block runs on the first read of Res.string.add, and the lazy delegate, synchronized by
      // default, hands back that same StringResource on every later read. Offset 0 and size 15
      // cover bytes 0 through 14; byte 15 is left out, and the next entry starts at 16.
      StringResource("string:add", "add", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 0, 15)))
    }

@delegate:ResourceContentHash(1737672983)
internal val Res.string.add_file: StringResource by lazy {
      // The offset follows from the entry before: 0 + 15 + 1 = 16. Every offset in this file keeps
      // that rule, so an entry in the values file that grows or shrinks by even one byte moves the
      // start of every entry after it.
      StringResource("string:add_file", "add_file", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 16, 28)))
    }

@delegate:ResourceContentHash(-1037202381)
internal val Res.string.add_photo: StringResource by lazy {
      // The first argument is the id, the key with a "string:" prefix; the second is the bare key,
      // the same string the collector below uses as the map key. The code keeps the property name,
      // the key and the map key identical.
      StringResource("string:add_photo", "add_photo", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 45, 29)))
    }

@delegate:ResourceContentHash(-501087349)
internal val Res.string.add_video: StringResource by lazy {
      // setOf() gives the item an empty qualifier set, and the outer set holds just this one item,
      // so the resource has exactly one variant to resolve to.
      StringResource("string:add_video", "add_video", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 75, 29)))
    }

@delegate:ResourceContentHash(1209271599)
internal val Res.string.addr_grant_preview: StringResource by lazy {
      // 105 + 54 = 159 is the skipped byte after this slice, so addr_request_preview begins at
      // 160.
      StringResource("string:addr_grant_preview", "addr_grant_preview", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 105, 54)))
    }

@delegate:ResourceContentHash(1236138028)
internal val Res.string.addr_request_preview: StringResource by lazy {
      // The 60 here counts bytes of the values file, not characters of any text; an offset or size
      // that no longer matches that file makes the item read a slice that starts or stops in the
      // wrong place.
      StringResource("string:addr_request_preview", "addr_request_preview", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 160, 60)))
    }

@delegate:ResourceContentHash(667610697)
internal val Res.string.addr_request_sent: StringResource by lazy {
      StringResource("string:addr_request_sent", "addr_request_sent", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 221, 53)))
    }

@delegate:ResourceContentHash(-1754223793)
internal val Res.string.age_day: StringResource by lazy {
      // age_day starts at 221 + 53 + 1 = 275 and its 19 bytes end at byte 293, leaving 294 as the
      // gap before age_gate_blocked.
      StringResource("string:age_day", "age_day", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 275, 19)))
    }

@delegate:ResourceContentHash(1797070642)
internal val Res.string.age_gate_blocked: StringResource by lazy {
      // Building this object reads nothing from the values file; the lambda only records the path,
      // offset 295 and size 100, so a large slice costs no more to construct than a small one.
      StringResource("string:age_gate_blocked", "age_gate_blocked", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 295, 100)))
    }

@delegate:ResourceContentHash(-664552175)
internal val Res.string.age_gate_confirm: StringResource by lazy {
      StringResource("string:age_gate_confirm", "age_gate_confirm", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 396, 36)))
    }

@delegate:ResourceContentHash(313885113)
internal val Res.string.age_gate_enter: StringResource by lazy {
      StringResource("string:age_gate_enter", "age_gate_enter", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 433, 54)))
    }

@delegate:ResourceContentHash(-810198560)
internal val Res.string.age_gate_privacy: StringResource by lazy {
      // 124 bytes is the largest size in this file; 488 + 124 + 1 = 613 is where age_gate_title
      // starts.
      StringResource("string:age_gate_privacy", "age_gate_privacy", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 488, 124)))
    }

@delegate:ResourceContentHash(64759535)
internal val Res.string.age_gate_title: StringResource by lazy {
      StringResource("string:age_gate_title", "age_gate_title", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 613, 46)))
    }

@delegate:ResourceContentHash(763494655)
internal val Res.string.age_month: StringResource by lazy {
      StringResource("string:age_month", "age_month", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 660, 25)))
    }

@delegate:ResourceContentHash(-1541999062)
internal val Res.string.age_year: StringResource by lazy {
      StringResource("string:age_year", "age_year", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 686, 24)))
    }

@delegate:ResourceContentHash(-1782793699)
internal val Res.string.album_auto_erotic: StringResource by lazy {
      // 686 + 24 + 1 = 711 places the first album_ entry directly after age_year; moving from one
      // key group to the next adds no extra gap.
      StringResource("string:album_auto_erotic", "album_auto_erotic", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 711, 97)))
    }

@delegate:ResourceContentHash(-1598320236)
internal val Res.string.album_erotic_promo_only: StringResource by lazy {
      StringResource("string:album_erotic_promo_only", "album_erotic_promo_only", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 809, 87)))
    }

@delegate:ResourceContentHash(-2033823841)
internal val Res.string.album_grant_preview: StringResource by lazy {
      StringResource("string:album_grant_preview", "album_grant_preview", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 897, 63)))
    }

@delegate:ResourceContentHash(-649957190)
internal val Res.string.album_label: StringResource by lazy {
      // The path is rebuilt from MD by a string template in each block, so editing MD relocates
      // every item in this file at once, while "values/strings.commonMain.cvr" is written out
      // again in each item and has to be edited item by item.
      StringResource("string:album_label", "album_label", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 961, 27)))
    }

@delegate:ResourceContentHash(-569887841)
internal val Res.string.album_locked: StringResource by lazy {
      StringResource("string:album_locked", "album_locked", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 989, 36)))
    }

@delegate:ResourceContentHash(-903529200)
internal val Res.string.album_mark_erotic: StringResource by lazy {
      StringResource("string:album_mark_erotic", "album_mark_erotic", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 1026, 45)))
    }

@delegate:ResourceContentHash(-1338206396)
internal val Res.string.album_move_private: StringResource by lazy {
      StringResource("string:album_move_private", "album_move_private", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 1072, 46)))
    }

@delegate:ResourceContentHash(-1406258127)
internal val Res.string.album_move_public: StringResource by lazy {
      StringResource("string:album_move_public", "album_move_public", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 1119, 45)))
    }

@delegate:ResourceContentHash(-529856985)
internal val Res.string.album_name: StringResource by lazy {
      // Being an extension on Res.string with internal visibility, the property is reachable as
      // Res.string.album_name only from code inside this module.
      StringResource("string:album_name", "album_name", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 1165, 34)))
    }

@delegate:ResourceContentHash(-516634677)
internal val Res.string.album_new: StringResource by lazy {
      StringResource("string:album_new", "album_new", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 1200, 29)))
    }

@delegate:ResourceContentHash(349489463)
internal val Res.string.album_private: StringResource by lazy {
      StringResource("string:album_private", "album_private", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 1230, 33)))
    }

@delegate:ResourceContentHash(71261889)
internal val Res.string.album_public: StringResource by lazy {
      StringResource("string:album_public", "album_public", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 1264, 28)))
    }

@delegate:ResourceContentHash(149159000)
internal val Res.string.album_received: StringResource by lazy {
      StringResource("string:album_received", "album_received", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 1293, 34)))
    }

@delegate:ResourceContentHash(1933849400)
internal val Res.string.album_request_preview: StringResource by lazy {
      StringResource("string:album_request_preview", "album_request_preview", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 1328, 69)))
    }

@delegate:ResourceContentHash(1438929251)
internal val Res.string.backup_done: StringResource by lazy {
      // 1328 + 69 + 1 = 1398: backup_done follows album_request_preview, the last album_ entry,
      // with the usual single gap byte.
      StringResource("string:backup_done", "backup_done", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 1398, 39)))
    }

@delegate:ResourceContentHash(-1623643984)
internal val Res.string.backup_exists: StringResource by lazy {
      StringResource("string:backup_exists", "backup_exists", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 1438, 53)))
    }

@delegate:ResourceContentHash(405163954)
internal val Res.string.backup_export: StringResource by lazy {
      StringResource("string:backup_export", "backup_export", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 1492, 41)))
    }

@delegate:ResourceContentHash(976335261)
internal val Res.string.backup_failed: StringResource by lazy {
      StringResource("string:backup_failed", "backup_failed", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 1534, 41)))
    }

@delegate:ResourceContentHash(-944512938)
internal val Res.string.backup_import: StringResource by lazy {
      StringResource("string:backup_import", "backup_import", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 1576, 41)))
    }

@delegate:ResourceContentHash(-1912783703)
internal val Res.string.backup_overwrite_confirm: StringResource by lazy {
      // This slice spans 72 bytes, 1618 through 1689; with the gap at 1690, backup_password_change
      // starts at 1691.
      StringResource("string:backup_overwrite_confirm", "backup_overwrite_confirm", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 1618, 72)))
    }

@delegate:ResourceContentHash(289637818)
internal val Res.string.backup_password_change: StringResource by lazy {
      StringResource("string:backup_password_change", "backup_password_change", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 1691, 50)))
    }

@delegate:ResourceContentHash(-1955622175)
internal val Res.string.backup_password_hint: StringResource by lazy {
      StringResource("string:backup_password_hint", "backup_password_hint", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 1742, 40)))
    }

@delegate:ResourceContentHash(-1778250482)
internal val Res.string.backup_password_mismatch: StringResource by lazy {
      StringResource("string:backup_password_mismatch", "backup_password_mismatch", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 1783, 68)))
    }

@delegate:ResourceContentHash(927670811)
internal val Res.string.backup_password_repeat: StringResource by lazy {
      StringResource("string:backup_password_repeat", "backup_password_repeat", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 1852, 50)))
    }

@delegate:ResourceContentHash(-564045969)
internal val Res.string.backup_password_set: StringResource by lazy {
      StringResource("string:backup_password_set", "backup_password_set", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 1903, 43)))
    }

@delegate:ResourceContentHash(-1115117091)
internal val Res.string.backup_password_setting: StringResource by lazy {
      StringResource("string:backup_password_setting", "backup_password_setting", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 1947, 51)))
    }

@delegate:ResourceContentHash(-572252300)
internal val Res.string.backup_restart: StringResource by lazy {
      // backup_restart is the longest slice here after age_gate_privacy: 102 bytes from 1999 to
      // 2100, so 1999 + 102 + 1 = 2102 starts backup_select_file.
      StringResource("string:backup_restart", "backup_restart", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 1999, 102)))
    }

@delegate:ResourceContentHash(1339911508)
internal val Res.string.backup_select_file: StringResource by lazy {
      StringResource("string:backup_select_file", "backup_select_file", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 2102, 54)))
    }

@delegate:ResourceContentHash(1681797704)
internal val Res.string.ban: StringResource by lazy {
      // 2102 + 54 + 1 = 2157; ban sits between the backup_ and block_ groups, matching its place
      // in the declaration order.
      StringResource("string:ban", "ban", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 2157, 35)))
    }

@delegate:ResourceContentHash(-2054446233)
internal val Res.string.block_fake: StringResource by lazy {
      StringResource("string:block_fake", "block_fake", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 2193, 34)))
    }

@delegate:ResourceContentHash(1512708674)
internal val Res.string.block_harassing: StringResource by lazy {
      StringResource("string:block_harassing", "block_harassing", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 2228, 39)))
    }

@delegate:ResourceContentHash(-258380759)
internal val Res.string.block_spam: StringResource by lazy {
      StringResource("string:block_spam", "block_spam", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 2268, 26)))
    }

@delegate:ResourceContentHash(847542029)
internal val Res.string.blocked: StringResource by lazy {
      StringResource("string:blocked", "blocked", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 2295, 27)))
    }

@delegate:ResourceContentHash(1500927199)
internal val Res.string.bolt_ask: StringResource by lazy {
      StringResource("string:bolt_ask", "bolt_ask", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 2323, 32)))
    }

@delegate:ResourceContentHash(1441730390)
internal val Res.string.bolt_old_peer: StringResource by lazy {
      // bolt_old_peer starts at 2323 + 32 + 1 = 2356 and takes 89 bytes, so the next offset jumps
      // to 2446.
      StringResource("string:bolt_old_peer", "bolt_old_peer", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 2356, 89)))
    }

@delegate:ResourceContentHash(-823352733)
internal val Res.string.bolt_pickup_placeholder: StringResource by lazy {
      StringResource("string:bolt_pickup_placeholder", "bolt_pickup_placeholder", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 2446, 51)))
    }

@delegate:ResourceContentHash(1668060822)
internal val Res.string.bolt_pickup_set: StringResource by lazy {
      StringResource("string:bolt_pickup_set", "bolt_pickup_set", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 2498, 39)))
    }

@delegate:ResourceContentHash(-1256708690)
internal val Res.string.bolt_pickup_title: StringResource by lazy {
      StringResource("string:bolt_pickup_title", "bolt_pickup_title", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 2538, 73)))
    }

@delegate:ResourceContentHash(2028871740)
internal val Res.string.bolt_tooltip: StringResource by lazy {
      // 2538 + 73 + 1 = 2612; this 96-byte slice ends at 2707, and bug_archive begins at 2709.
      StringResource("string:bolt_tooltip", "bolt_tooltip", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 2612, 96)))
    }

@delegate:ResourceContentHash(-1930270438)
internal val Res.string.bug_archive: StringResource by lazy {
      StringResource("string:bug_archive", "bug_archive", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 2709, 31)))
    }

@delegate:ResourceContentHash(-531864406)
internal val Res.string.bug_attachment_failed: StringResource by lazy {
      // bug_attachment_failed reads bytes 2741 through 2809; 2741 is 2709 + 31 + 1.
      StringResource("string:bug_attachment_failed", "bug_attachment_failed", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 2741, 69)))
    }

@delegate:ResourceContentHash(1542567532)
internal val Res.string.bug_done: StringResource by lazy {
      StringResource("string:bug_done", "bug_done", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 2811, 24)))
    }

@delegate:ResourceContentHash(955550827)
internal val Res.string.bug_inbox: StringResource by lazy {
      StringResource("string:bug_inbox", "bug_inbox", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 2836, 25)))
    }

@delegate:ResourceContentHash(-1216525718)
internal val Res.string.bug_new: StringResource by lazy {
      StringResource("string:bug_new", "bug_new", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 2862, 31)))
    }

@delegate:ResourceContentHash(-1763921508)
internal val Res.string.bug_star: StringResource by lazy {
      // bug_star ends at byte 2921 and 2922 is the gap, so String1_commonMain.kt resumes at 2923
      // with bug_tip_only; the two files share one offset run, and a length change in any entry of
      // the values file shifts offsets in both.
      StringResource("string:bug_star", "bug_star", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 2894, 28)))
    }

@InternalResourceApi
internal fun _collectCommonMainString0Resources(map: MutableMap<String, StringResource>) {
  // Each put calls a property getter, which forces that property's lazy block, so one call here
  // builds all 60 resources of this file. Keys are the bare keys such as "add", not the
  // "string:add" ids. put overwrites any value the map already holds under the same key.
  map.put("add", Res.string.add)
  map.put("add_file", Res.string.add_file)
  map.put("add_photo", Res.string.add_photo)
  map.put("add_video", Res.string.add_video)
  map.put("addr_grant_preview", Res.string.addr_grant_preview)
  map.put("addr_request_preview", Res.string.addr_request_preview)
  map.put("addr_request_sent", Res.string.addr_request_sent)
  map.put("age_day", Res.string.age_day)
  map.put("age_gate_blocked", Res.string.age_gate_blocked)
  map.put("age_gate_confirm", Res.string.age_gate_confirm)
  map.put("age_gate_enter", Res.string.age_gate_enter)
  map.put("age_gate_privacy", Res.string.age_gate_privacy)
  map.put("age_gate_title", Res.string.age_gate_title)
  map.put("age_month", Res.string.age_month)
  map.put("age_year", Res.string.age_year)
  map.put("album_auto_erotic", Res.string.album_auto_erotic)
  map.put("album_erotic_promo_only", Res.string.album_erotic_promo_only)
  map.put("album_grant_preview", Res.string.album_grant_preview)
  map.put("album_label", Res.string.album_label)
  map.put("album_locked", Res.string.album_locked)
  map.put("album_mark_erotic", Res.string.album_mark_erotic)
  map.put("album_move_private", Res.string.album_move_private)
  map.put("album_move_public", Res.string.album_move_public)
  map.put("album_name", Res.string.album_name)
  map.put("album_new", Res.string.album_new)
  map.put("album_private", Res.string.album_private)
  map.put("album_public", Res.string.album_public)
  map.put("album_received", Res.string.album_received)
  map.put("album_request_preview", Res.string.album_request_preview)
  // The puts follow the declaration order above; lookups by key do not depend on it, but a map
  // that keeps insertion order will list the entries this way.
  map.put("backup_done", Res.string.backup_done)
  map.put("backup_exists", Res.string.backup_exists)
  map.put("backup_export", Res.string.backup_export)
  map.put("backup_failed", Res.string.backup_failed)
  map.put("backup_import", Res.string.backup_import)
  map.put("backup_overwrite_confirm", Res.string.backup_overwrite_confirm)
  map.put("backup_password_change", Res.string.backup_password_change)
  map.put("backup_password_hint", Res.string.backup_password_hint)
  map.put("backup_password_mismatch", Res.string.backup_password_mismatch)
  map.put("backup_password_repeat", Res.string.backup_password_repeat)
  map.put("backup_password_set", Res.string.backup_password_set)
  map.put("backup_password_setting", Res.string.backup_password_setting)
  map.put("backup_restart", Res.string.backup_restart)
  map.put("backup_select_file", Res.string.backup_select_file)
  map.put("ban", Res.string.ban)
  map.put("block_fake", Res.string.block_fake)
  map.put("block_harassing", Res.string.block_harassing)
  map.put("block_spam", Res.string.block_spam)
  map.put("blocked", Res.string.blocked)
  map.put("bolt_ask", Res.string.bolt_ask)
  map.put("bolt_old_peer", Res.string.bolt_old_peer)
  map.put("bolt_pickup_placeholder", Res.string.bolt_pickup_placeholder)
  map.put("bolt_pickup_set", Res.string.bolt_pickup_set)
  map.put("bolt_pickup_title", Res.string.bolt_pickup_title)
  map.put("bolt_tooltip", Res.string.bolt_tooltip)
  map.put("bug_archive", Res.string.bug_archive)
  map.put("bug_attachment_failed", Res.string.bug_attachment_failed)
  map.put("bug_done", Res.string.bug_done)
  map.put("bug_inbox", Res.string.bug_inbox)
  map.put("bug_new", Res.string.bug_new)
  // bug_star is the last key put here; keys from bug_tip_only on are added by
  // _collectCommonMainString1Resources, which takes the same kind of map.
  map.put("bug_star", Res.string.bug_star)
}
