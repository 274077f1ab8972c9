package org.quaveto.evritro.cli

import java.io.File
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.time.Duration
import java.util.Base64

import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.serialization.json.Json

import org.quaveto.evritro.cli.dto.CliAuthState
import org.quaveto.evritro.cli.dto.ConversationDto
import org.quaveto.evritro.cli.dto.MessageDto
import org.quaveto.evritro.cli.dto.ModeDto
import org.quaveto.evritro.cli.dto.OkDto
import org.quaveto.evritro.cli.dto.ProfileRequestDto
import org.quaveto.evritro.cli.dto.StatusDto
import org.quaveto.evritro.cli.dto.UserDto
import org.quaveto.evritro.cli.dto.WallPostDto
import org.quaveto.evritro.core.ChatMsg
import org.quaveto.evritro.core.Photo
import org.quaveto.evritro.core.isComplete
import org.quaveto.evritro.core.randomId
import org.quaveto.evritro.vm.AppState

/**
 * The JSON API the CLI talks to. With an [approver] set, a wall post first waits for approval
 * on the phone; without one, every state change applies immediately.
 */
@Suppress("KotlinConstantConditions")
class ApiHandlers(
    private val state: AppState,
    private val approver: String? = null,
    private val dataDir: File? = null,
    private val link: CliLink? = null,
    /** One-shot liveness re-check, run before a write is refused as offline. */
    private val heartbeat: CliHeartbeat? = null,
) {
    private val json = Json { ignoreUnknownKeys = true }
    private val http: HttpClient = HttpClient.newHttpClient()

    /**
     * Gate a call by the CLI's link. The pairing check comes first: pending, revoked and unpaired
     * each get their own reason. For writes, a link flagged offline is re-checked once with the
     * heartbeat before the call is refused.
     */
    fun gate(write: Boolean): String? {
        // No link means no gate at all: every call passes.
        val l = link ?: return null
        when (l.pairing()) {
            "pending" -> return "pairing not approved yet — finish `evritro login` (scan the QR in the app)"
            "revoked" -> return "pairing revoked — the paired profile was deleted, this CLI no longer works"
            "approved" -> {
                if (write && !l.online) {
                    // A missing heartbeat, or one that throws, counts as not alive, so the write
                    // is refused.
                    val alive = heartbeat?.let { runCatching { it.beat() }.getOrNull() } ?: false
                    if (!alive) return "offline — no internet, nothing was sent"
                }
                // Pairing is read again because the beat may have updated it; a read never reaches
                // this check.
                if (write && l.pairing() == "revoked") { // the re-check may have just discovered a revoke
                    return "pairing revoked — the paired profile was deleted, this CLI no longer works"
                }
                return null
            }
        }
        // Any pairing value other than the three above lands here, as if unpaired.
        return "not paired — run `evritro login` and scan the QR in the EvriTro app"
    }

    /** Company name from the business profile: declared ⇒ the "company mode" is available. */
    private fun companyName(): String? = state.myProfile.value.business?.name?.takeIf { it.isNotBlank() }

    /** The worker position, when the worker card is filled in. */
    private fun workerPosition(): String? = state.workerCard.value.takeIf { it.isFilled }?.position?.takeIf { it.isNotBlank() }

    fun mode(): ModeDto {
        val company = companyName()
        val worker = workerPosition()
        // Without a link the mode is always personal.
        val mode = link?.mode(company != null, worker != null) ?: "personal"
        return ModeDto(mode, company, worker)
    }

    /** Switches the CLI's mode and saves it on the link. */
    fun setMode(mode: String): ModeDto {
        // An unknown mode throws before anything is saved.
        require(mode in CliDefaults.MODES) { "mode must be company, worker or personal" }
        link?.saveMode(mode)
        return mode()
    }

    /** The CLI's registration from the auth file, only once approved; null otherwise. */
    private fun registeredCliAuth(): CliAuthState? {
        val dir = dataDir ?: return null
        val file = CliPaths.authFile(dir)
        if (!file.isFile) return null
        return try {
            // An unreadable file or any status other than approved gives null, and the post is
            // then not reported.
            json.decodeFromString<CliAuthState>(file.readText()).takeIf { it.status == "approved" }
        } catch (_: Exception) {
            null
        }
    }

    /** Best-effort: reports a CLI action to the backend so it shows in the app; failures are ignored. */
    private fun reportActivity(auth: CliAuthState, action: String, detail: String) {
        try {
            // Only action and detail pass through jsonEscape; the codes are inserted as they
            // stand.
            val body = "{\"userCode\":\"${auth.userCode}\",\"deviceCode\":\"${auth.deviceCode}\"," +
                "\"action\":\"${jsonEscape(action)}\",\"detail\":\"${jsonEscape(detail)}\"}"
            val req = HttpRequest.newBuilder(URI("${CliDefaults.DEVICE_API_BASE}/activity"))
                .header("Content-Type", "application/json; charset=utf-8")
                .POST(HttpRequest.BodyPublishers.ofString(body))
                .timeout(Duration.ofSeconds(5)).build()
            // The response body and status are ignored; any failure, including the 5-second
            // timeout, is swallowed.
            http.send(req, HttpResponse.BodyHandlers.discarding())
        } catch (_: Exception) {
        }
    }

    /** Escapes backslashes and quotes for a JSON string value; newlines and other control characters become spaces. */
    private fun jsonEscape(s: String): String =
        s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", " ").replace(Regex("[\\u0000-\\u001F]"), " ")

    suspend fun status(): StatusDto {
        val me = state.myProfile.value
        val nearby = state.nearby.value
        val convos = state.conversations.value
        return StatusDto(
            nodeId = state.myNodeId,
            name = me.displayName,
            profileComplete = me.isComplete(),
            hearts = state.heartCount(state.myNodeId),
            canPostPublic = state.canPostPublic(),
            peersTotal = nearby.size,
            peersOnline = nearby.count { state.isPeerOnline(it.announce.nodeId) },
            wallPosts = state.publicPosts.value.size,
            conversations = convos.size,
            unread = convos.sumOf { it.unread },
            paired = link?.pairing() ?: "unpaired",
            online = link?.online ?: false,
            mode = mode().mode,
            company = companyName(),
        )
    }

    suspend fun wall(): List<WallPostDto> {
        // Refresh before answering — fail-open: a slow refresh serves what is already synced.
        withTimeoutOrNull(10_000L) { state.refreshPublic().join() }
        // distinctBy keeps the first copy, so a post in both lists is served from publicPosts; the
        // newest post comes first.
        return (state.publicPosts.value + state.followedPrivatePosts.value)
            .distinctBy { it.publicUuid }
            .sortedByDescending { it.ts }
            .map { it.toWallDto() }
    }

    suspend fun post(text: String): OkDto {
        // The registration is read before the approval wait, so the activity report uses what was
        // on disk when the post was requested.
        val cliAuth = registeredCliAuth()
        if (approver != null) {
            // The phone sees only the first 80 characters; the activity report uses the same cut.
            val approved = state.requestCliApproval("wall post", text.take(APPROVAL_PREVIEW_LEN), approver)
            if (!approved) return OkDto(false, "not approved")
        }
        // The mode is read after approval, so a mode switch during the wait takes effect.
        val asBusiness = mode().mode == "company"
        state.sendPublic(text, null, null, null, fromCli = true, asBusiness = asBusiness).join()
        // Report the post to the backend, marked as a company post in company mode.
        cliAuth?.let { reportActivity(it, if (asBusiness) "wall_post_company" else "wall_post", text.take(APPROVAL_PREVIEW_LEN)) }
        return OkDto(true)
    }

    suspend fun delete(id: String): OkDto {
        state.deletePublicPost(id).join()
        return OkDto(true, id)
    }

    fun users(onlineOnly: Boolean, filter: String?): List<UserDto> {
        // A blank filter means no text filtering; matching is a case-insensitive substring test,
        // the id included.
        val needle = filter?.trim()?.lowercase()?.takeIf { it.isNotBlank() }
        return state.nearby.value.map { u ->
            val a = u.announce
            val p = state.profiles.value[a.nodeId]
            // A blank profile name falls back to the name from the announce.
            UserDto(a.nodeId, p?.displayName?.ifBlank { null } ?: a.displayName,
                state.isPeerOnline(a.nodeId), a.ts, u.distanceKm, p?.age ?: a.age,
                p?.prefs ?: a.prefs, p?.lookingFor ?: a.lookingFor, a.loc.geohash)
        }.filter { !onlineOnly || it.online }
         .filter { u ->
             needle == null || listOfNotNull(u.name, u.prefs, u.lookingFor, u.id)
                 .any { it.lowercase().contains(needle) }
         }
    }

    fun send(peer: String, text: String): OkDto {
        state.send(peer, text, null)
        return OkDto(true, peer)
    }

    /**
     * A peer matches on its exact id or an id prefix; an empty from matches every peer.
     */
    suspend fun messages(unreadOnly: Boolean, from: String?): List<ConversationDto> =
        state.conversations.value
            .filter { from == null || it.peer == from || it.peer.startsWith(from) }
            .filter { !unreadOnly || it.unread > 0 }
            .map { c ->
                ConversationDto(
                    peer = c.peer,
                    name = c.name,
                    unread = c.unread,
                    lastTs = c.last?.ts,
                    lastText = c.last?.text,
                    messages = (if (unreadOnly) state.unreadMessages(c.peer) else state.conversationHistory(c.peer))
                        .map { it.toMessageDto() },
                )
            }

    suspend fun markRead(peer: String): OkDto {
        // Opening the chat is what marks its messages read; closing it again lets later ones count as unread.
        state.openChat(peer).join()
        state.closeChat().join()
        return OkDto(true, peer)
    }

    suspend fun profile(req: ProfileRequestDto): OkDto {
        val cur = state.myProfile.value
        // Invalid base64 makes the decoder throw IllegalArgumentException before the profile is
        // touched.
        val img = req.photoBase64?.takeIf { it.isNotBlank() }?.let {
            Photo(id = randomId(), bytes = Base64.getDecoder().decode(it), mime = req.photoMime ?: "image/jpeg")
        }
        // The name is always replaced; the other fields keep their current value when the request
        // leaves them null. A new photo replaces every existing photo.
        val next = cur.copy(
            nodeId = state.myNodeId,
            displayName = req.name,
            photos = if (img != null) listOf(img) else cur.photos,
            prefs = req.prefs ?: cur.prefs,
            lookingFor = req.lookingFor ?: cur.lookingFor,
            age = req.age ?: cur.age,
        )
        state.saveMyProfile(next).join()
        return OkDto(true, state.myNodeId)
    }

    private fun ChatMsg.toWallDto(): WallPostDto = WallPostDto(
        id = publicUuid,
        from = from,
        name = state.profiles.value[from]?.displayName ?: from.take(10),
        ts = ts,
        text = text,
        mine = state.isMe(from),
        image = image != null,
        video = video != null,
        album = album != null,
        alert = alert,
        group = group,
    )

    private fun ChatMsg.toMessageDto(): MessageDto = MessageDto(
        id = publicUuid,
        from = from,
        ts = ts,
        text = text,
        mine = state.isMe(from),
        kind = kind,
        media = image != null || video != null || album != null,
    )

    private companion object {

        const val APPROVAL_PREVIEW_LEN = 80

    }
}
