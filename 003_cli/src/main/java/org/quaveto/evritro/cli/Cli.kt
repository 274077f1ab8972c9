/*
 * Runs one CLI command against the local daemon. It first reads the API token and port from the
 * data directory, builds an ApiClient, then dispatches on the CliCommand. Each branch encodes its
 * request DTO as JSON, decodes the JSON reply into a DTO and hands it to a print helper. The
 * returned value is the process exit code: 0 on success, 1 for setup, connection, request or
 * reported failures, and 2 for usage errors. HELP is answered before any file is read, so it works
 * even when the daemon was never set up.
 */
package org.quaveto.evritro.cli

import java.io.File
import java.net.ConnectException
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Base64
import java.util.Locale

import kotlinx.serialization.json.Json

import org.quaveto.evritro.cli.dto.ConversationDto
import org.quaveto.evritro.cli.dto.ModeDto
import org.quaveto.evritro.cli.dto.OkDto
import org.quaveto.evritro.cli.dto.PostRequestDto
import org.quaveto.evritro.cli.dto.ProfileRequestDto
import org.quaveto.evritro.cli.dto.SendRequestDto
import org.quaveto.evritro.cli.dto.StatusDto
import org.quaveto.evritro.cli.dto.UserDto
import org.quaveto.evritro.cli.dto.WallPostDto

/** CLI client. Reads the node's local API port/token and issues requests to the running daemon. */
class Cli(private val dataDir: File) {
    /**
     * ignoreUnknownKeys lets replies that carry extra fields still decode. encodeDefaults makes
     * request DTOs send fields left at their default values.
     */
    private val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }
    /**
     * The pattern has no year, and it renders in the machine's local zone.
     */
    private val timeFmt = DateTimeFormatter.ofPattern("dd.MM. HH:mm").withZone(ZoneId.systemDefault())

    fun run(cmd: CliCommand, args: List<String>): Int {
        if (cmd == CliCommand.HELP) {
            printHelp()
            return 0
        }
        val token = ApiToken.read(CliPaths.tokenFile(dataDir))
        // The port file is optional. A missing file, or content that isn't an integer after
        // trimming (e.g. "abc"), falls back to 41417, while "41500\n" gives 41500.
        val port = CliPaths.portFile(dataDir).takeIf { it.isFile }?.readText()?.trim()?.toIntOrNull()
            ?: 41417
        // The port has already been resolved here, but a missing token still aborts with exit code
        // 1 before any request is made.
        if (token == null) {
            System.err.println("daemon not set up yet — run `evritro serve` first (data dir $dataDir)")
            return 1
        }
        val api = ApiClient(port, token)
        return try {
            when (cmd) {
                CliCommand.STATUS -> printStatus(json.decodeFromString(api.get("/status")))
                CliCommand.MODE -> {
                    // A skip of 1 drops only the command word. Only the first positional is used,
                    // and it is lowercased so that mixed-case input matches CliDefaults.MODES.
                    val newMode = CliArgs.positional(args, 1).firstOrNull()?.lowercase(Locale.ROOT)
                    val dto = if (newMode == null) {
                        json.decodeFromString<ModeDto>(api.get("/mode"))
                    } else {
                        // An unknown mode is rejected before any request, and this returns from
                        // run with exit code 2.
                        if (newMode !in CliDefaults.MODES) return usage(cmd)
                        json.decodeFromString<ModeDto>(api.post("/mode", json.encodeToString(ModeDto(newMode))))
                    }
                    // A company takes precedence over a worker card. The fallback text is shown
                    // only when the reply has neither.
                    val tag = dto.company?.let { "  (company: $it)" }
                        ?: dto.worker?.let { "  (worker card: $it)" }
                        ?: "  (profile has no company or worker card — posts go out as you)"
                    println("mode        ${dto.mode}$tag")
                    0
                }
                CliCommand.WALL_LIST -> printWall(json.decodeFromString(api.get("/wall")))
                CliCommand.WALL_POST -> {
                    // A skip of 2 drops the command and subcommand words, and the remaining words
                    // are joined so unquoted text works. A word starting with `--` is treated as
                    // an option, so it and the word after it are left out of the text.
                    val text = CliArgs.positional(args, 2).joinToString(" ")
                    if (text.isBlank()) return usage(cmd)
                    printOk(json.decodeFromString(api.post("/wall", json.encodeToString(PostRequestDto(text)))))
                }
                CliCommand.WALL_DELETE -> {
                    val id = CliArgs.positional(args, 2).firstOrNull() ?: return usage(cmd)
                    printOk(json.decodeFromString(api.delete("/wall/$id")))
                }
                // Each flag maps to "1" when present and null when absent. A filter is only set
                // when `--filter` has a following value.
                CliCommand.USERS -> printUsers(
                    json.decodeFromString(
                        api.get(
                            "/users",
                            mapOf(
                                "online" to if (CliArgs.flag(args, "--online")) "1" else null,
                                "filter" to CliArgs.option(args, "--filter"),
                            )
                        )
                    )
                )
                CliCommand.MSG_SEND -> {
                    val pos = CliArgs.positional(args, 2)
                    val peer = pos.firstOrNull() ?: return usage(cmd)
                    // The first positional is the peer, and everything after it becomes the
                    // message text.
                    val text = pos.drop(1).joinToString(" ")
                    if (text.isBlank()) return usage(cmd)
                    printOk(
                        json.decodeFromString(
                            api.post("/msg", json.encodeToString(SendRequestDto(peer, text)))
                        )
                    )
                }
                CliCommand.MSG_LIST -> printConversations(
                    json.decodeFromString(
                        api.get(
                            "/msgs",
                            mapOf(
                                "unread" to if (CliArgs.flag(args, "--unread")) "1" else null,
                                "from" to CliArgs.option(args, "--from"),
                            )
                        )
                    )
                )
                CliCommand.MSG_READ -> {
                    val peer = CliArgs.positional(args, 2).firstOrNull() ?: return usage(cmd)
                    // Marking a conversation read posts an empty body.
                    printOk(json.decodeFromString(api.post("/msgs/$peer/read", "")))
                }
                CliCommand.PROFILE -> {
                    val name = CliArgs.option(args, "--name") ?: return usage(cmd)
                    // readBytes sits inside the try, so an unreadable photo path ends in the
                    // generic "error:" branch with exit code 1.
                    val photoFile = CliArgs.option(args, "--photo")?.let { File(it) }
                    val req = ProfileRequestDto(
                        name = name,
                        photoBase64 = photoFile?.let { Base64.getEncoder().encodeToString(it.readBytes()) },
                        photoMime = photoFile?.let { if (it.extension.lowercase(Locale.ROOT) == "png") "image/png" else "image/jpeg" },
                        prefs = CliArgs.option(args, "--prefs"),
                        lookingFor = CliArgs.option(args, "--looking-for"),
                        age = CliArgs.option(args, "--age")?.toIntOrNull(),
                    )
                    printOk(json.decodeFromString(api.post("/profile", json.encodeToString(req))))
                }
                // These commands do nothing here and return 0. Listing them keeps the when
                // exhaustive over CliCommand.
                CliCommand.SERVE, CliCommand.LOGIN, CliCommand.HELP -> 0
            }
        } catch (e: ConnectException) {
            System.err.println("daemon is not running on 127.0.0.1:$port — start it with `evritro serve`")
            1
        } catch (e: Exception) {
            System.err.println("error: ${e.message}")
            1
        }
    }

    /**
     * Exit code 2 keeps bad arguments apart from runtime failures, which use 1.
     */
    private fun usage(cmd: CliCommand): Int {
        System.err.println("usage: evritro ${cmd.usage}")
        return 2
    }

    fun printHelp() {
        println("evritro — command line node (daemon + commands)")
        // Each usage string is left-aligned in 72 columns so the help texts line up.
        CliCommand.entries.forEach { println("  evritro %-72s %s".format(it.usage, it.help)) }
    }

    private fun printStatus(s: StatusDto): Int {
        println("node        ${s.nodeId}")
        // The login hint appears for every pairing state except "approved".
        println("pairing     ${s.paired}${if (s.paired == "approved") "" else "  (run `evritro login`)"}")
        println("online      ${s.online}${if (s.online) "" else "  (no internet — nothing is sent)"}")
        println("mode        ${s.mode}${s.company?.let { "  (company: $it)" } ?: ""}")
        println(
            "name        ${s.name}${
                if (s.profileComplete) {
                    ""
                } else {
                    "  (profile incomplete — pair with `evritro login` or set name + photo with `evritro profile`)"
                }
            }"
        )
        println("hearts      ${s.hearts}  canPostPublic=${s.canPostPublic}")
        println("peers       ${s.peersTotal} total, ${s.peersOnline} online")
        println("wall        ${s.wallPosts} posts")
        println("messages    ${s.conversations} conversations, ${s.unread} unread")
        return 0
    }

    private fun printWall(posts: List<WallPostDto>): Int {
        if (posts.isEmpty()) println("(wall is empty)")
        posts.forEach { p ->
            val flags = listOfNotNull(
                "img".takeIf { p.image },
                "vid".takeIf { p.video },
                "alb".takeIf { p.album },
                "ALERT".takeIf { p.alert },
                p.group?.let { "#$it" },
            )
            // Flags appear in a fixed order: img, vid, alb, ALERT, then the group tag.
            println("${time(p.ts)}  ${p.id}  ${p.name}${if (p.mine) " (me)" else ""}  ${flags.joinToString(" ")}")
            p.text?.takeIf { it.isNotBlank() }?.let { println("    $it") }
        }
        return 0
    }

    private fun printUsers(users: List<UserDto>): Int {
        if (users.isEmpty()) println("(no users)")
        users.forEach { u ->
            val dist = u.distanceKm?.let { " %.1f km".format(it) } ?: ""
            println(
                "${if (u.online) "●" else "○"} ${u.id}  ${u.name}${u.age?.let { " ($it)" } ?: ""}$dist  " +
                    "seen ${time(u.lastSeen)}  ${u.prefs ?: ""} / ${u.lookingFor ?: ""}"
            )
        }
        return 0
    }

    private fun printConversations(convos: List<ConversationDto>): Int {
        if (convos.isEmpty()) println("(no messages)")
        convos.forEach { c ->
            println("== ${c.name}  ${c.peer}  unread=${c.unread}")
            c.messages.forEach { m ->
                println("  ${time(m.ts)}  ${if (m.mine) "me " else "   "} ${m.text ?: if (m.media) "[media]" else "[${m.kind}]"}")
            }
        }
        return 0
    }

    private fun printOk(ok: OkDto): Int {
        // The exit code follows ok.ok. The id is appended on success and printed after "failed:"
        // otherwise.
        println(if (ok.ok) "ok" + (ok.id?.let { " $it" } ?: "") else "failed: ${ok.id}")
        return if (ok.ok) 0 else 1
    }

    /**
     * Timestamps are epoch milliseconds, rendered with timeFmt.
     */
    private fun time(ts: Long): String = timeFmt.format(Instant.ofEpochMilli(ts))
}
