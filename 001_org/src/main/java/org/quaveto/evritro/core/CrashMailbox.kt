/*
 * Reads and changes crash reports kept in a JMAP mailbox. jmapSession fetches the session, finds
 * or creates the Archive mailbox, and caches the result for ten minutes. call posts a batch of
 * method invocations and returns the methodResponses array, or null on any HTTP or JMAP method
 * error. list, attachment and setState each get a session first and then send one call; list
 * passes its Email/get entries to mapEmails. The credentials are read again for each request, and
 * the cached session is the only state shared between calls.
 */
package org.quaveto.evritro.core

import kotlin.io.encoding.Base64
import kotlin.io.encoding.ExperimentalEncodingApi
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

/**
 * JMAP client for the crash-report mailbox.
 * Credentials come from [EmbeddedConfig]; the whole feature is inert while
 * [configured] is false.
 *
 * Report states:
 *   - **new** — in the Inbox, not flagged.
 *   - **starred** — `$flagged` keyword set.
 *   - **archived** — in the Archive mailbox.
 *
 * Network and JMAP failures give null.
 */
object CrashMailbox {

    const val SESSION_URL = "https://mail.crashbox.example/jmap/session"
    private const val MAIL_CAP = "urn:ietf:params:jmap:mail"
    private const val CORE_CAP = "urn:ietf:params:jmap:core"
    private const val ARCHIVE_NAME = "Archive"
    /**
     * Caps Email/query at the 100 newest reports, so older mail in Inbox or Archive is not listed.
     */
    private const val LIST_MAX = 100
    private const val PREVIEW_LEN = 280
    /**
     * 10 × 60,000 = 600,000 ms, so a cached session is reused for ten minutes.
     */
    private const val SESSION_TTL_MS = 10 * 60_000L
    /**
     * 2 × 1024 × 1024 = 2,097,152 bytes is the response limit for session and API calls;
     * attachment downloads use the caller's limit instead.
     */
    private const val JSON_LIMIT = 2 * 1024 * 1024

    private const val TEXT_MIME = "text/plain"

    /**
     * Credential getters, not values: the credentials are read at
     * call time, never cached.
     */
    var account: () -> String = { EmbeddedConfig.CRASHLOG_ACCOUNT }
    var passwd: () -> String = { EmbeddedConfig.CRASHLOG_PASSWD }

    private val json = Json { ignoreUnknownKeys = true }
    /**
     * Stays null until the first complete session setup; a failed refresh leaves the expired
     * value, which the age check in jmapSession then skips.
     */
    private var session: JmapSession? = null

    val configured: Boolean
        get() = account().isNotBlank() && passwd().isNotBlank()

    /**
     * Map plus gives the right side precedence, so an "Authorization" key in extra would replace
     * the Basic header built from account:passwd.
     */
    @OptIn(ExperimentalEncodingApi::class)
    private fun authHeaders(extra: Map<String, String> = emptyMap()) =
        mapOf("Authorization" to "Basic " +
            Base64.Default.encode("${account()}:${passwd()}".encodeToByteArray())) + extra

    private suspend fun jmapSession(): JmapSession? {
        // The comparison is strict: a session fetched at t=0 is reused at 599,999 ms and fetched
        // again at 600,000 ms.
        session?.takeIf { nowMillis() - it.at < SESSION_TTL_MS }?.let { return it }
        val r = httpRequest(SESSION_URL, "GET", authHeaders(), null, JSON_LIMIT)
            ?: return null
        if (!r.ok) { println("crash-mail: session HTTP ${r.status}"); return null }
        val obj = json.parseToJsonElement(r.bytes.decodeToString()).jsonObject
        val accountId = obj["primaryAccounts"]?.jsonObject?.get(MAIL_CAP)
            ?.jsonPrimitive?.content ?: return null
        val apiUrl = obj["apiUrl"]?.jsonPrimitive?.content ?: return null
        val downloadUrl = obj["downloadUrl"]?.jsonPrimitive?.content ?: return null
        // Inbox and archive ids are empty here; call reads only apiUrl, and this value is never
        // stored in session.
        val tmp = JmapSession(apiUrl, downloadUrl, accountId, "", "", nowMillis())
        val mailboxes = call(tmp, buildJsonArray {
            add(method("Mailbox/get", "b") {
                put("accountId", JsonPrimitive(accountId))
                putJsonArray("properties") { add("id"); add("name"); add("role") }
            })
        }) ?: return null
        // The only response is ["Mailbox/get", {list: [...]}, "b"], so index 1 holds the arguments
        // with the mailbox list.
        val boxes = mailboxes.firstOrNull()?.jsonArray
            ?.getOrNull(1)?.jsonObject?.get("list")?.jsonArray ?: return null
        fun find(role: String) = boxes.firstOrNull {
            it.jsonObject["role"]?.jsonPrimitive?.content == role
        }
        // A mailbox with role "inbox" is required; without one no session is built.
        val inbox = find("inbox")?.jsonObject?.get("id")?.jsonPrimitive?.content ?: return null
        // The archive is looked up first by role "archive", then by the name Archive, and is
        // created only if both fail.
        val archive = (find("archive")
            ?: boxes.firstOrNull {
                it.jsonObject["name"]?.jsonPrimitive?.content == ARCHIVE_NAME
            })?.jsonObject?.get("id")?.jsonPrimitive?.content
            ?: run {
                // No Archive mailbox yet — create one.
                val created = call(tmp, buildJsonArray {
                    add(method("Mailbox/set", "c") {
                        put("accountId", JsonPrimitive(accountId))
                        putJsonObject("create") {
                            putJsonObject("a") {
                                put("name", JsonPrimitive(ARCHIVE_NAME))
                                put("role", JsonPrimitive("archive"))
                            }
                        }
                    })
                }) ?: return null
                // The new id sits under created.a because "a" is the creation id used in the
                // request.
                created.firstOrNull()?.jsonArray?.getOrNull(1)?.jsonObject
                    ?.get("created")?.jsonObject?.get("a")?.jsonObject
                    ?.get("id")?.jsonPrimitive?.content ?: return null
            }
        // The session is cached only after every step has succeeded, stamped with the current
        // time.
        return JmapSession(apiUrl, downloadUrl, accountId, inbox, archive, nowMillis()).also {
            session = it
        }
    }

    /**
     * Builds the JMAP invocation triple [name, arguments, callId]; the callId lets a later call in
     * the same batch refer to this one's result.
     */
    private fun method(name: String, callId: String, args: JsonObjectBuilder.() -> Unit) =
        buildJsonArray { add(name); add(buildJsonObject(args)); add(callId) }

    private suspend fun call(s: JmapSession, methodCalls: JsonArray): JsonArray? {
        val body = buildJsonObject {
            putJsonArray("using") { add(CORE_CAP); add(MAIL_CAP) }
            put("methodCalls", methodCalls)
        }.toString().encodeToByteArray()
        val r = httpRequest(s.apiUrl, "POST",
            authHeaders(mapOf("Content-Type" to "application/json")), body, JSON_LIMIT)
            ?: return null
        if (!r.ok) { println("crash-mail: api HTTP ${r.status}"); return null }
        val resp = json.parseToJsonElement(r.bytes.decodeToString())
        val calls = resp.jsonObject["methodResponses"]?.jsonArray ?: return null
        // A JMAP method-level error is a ["error", {...}, callId] entry.
        if (calls.any { it.jsonArray.firstOrNull()?.jsonPrimitive?.content == "error" }) {
            println("crash-mail: jmap error " +
                calls.find { it.jsonArray.firstOrNull()?.jsonPrimitive?.content == "error" })
            return null
        }
        return calls
    }

    /** Inbox + Archive reports, newest first. null = unreachable/unconfigured. */
    suspend fun list(): List<ReportMail>? {
        val s = jmapSession() ?: return null
        val methodCalls = call(s, buildJsonArray {
            // Newest first by receivedAt, matching mail in either Inbox or Archive.
            add(method("Email/query", "q") {
                put("accountId", JsonPrimitive(s.accountId))
                putJsonObject("filter") {
                    put("operator", JsonPrimitive("OR"))
                    putJsonArray("conditions") {
                        add(buildJsonObject { put("inMailbox", JsonPrimitive(s.inboxId)) })
                        add(buildJsonObject { put("inMailbox", JsonPrimitive(s.archiveId)) })
                    }
                }
                putJsonArray("sort") {
                    add(buildJsonObject {
                        put("property", JsonPrimitive("receivedAt"))
                        put("isAscending", JsonPrimitive(false))
                    })
                }
                put("limit", JsonPrimitive(LIST_MAX))
            })
            add(method("Email/get", "g") {
                put("accountId", JsonPrimitive(s.accountId))
                // Back-reference: the server takes the ids from the result of call "q" at /ids, so
                // query and fetch share one round trip.
                putJsonObject("#ids") {
                    put("resultOf", JsonPrimitive("q"))
                    put("name", JsonPrimitive("Email/query"))
                    put("path", JsonPrimitive("/ids"))
                }
                putJsonArray("properties") {
                    listOf("id", "receivedAt", "subject", "from", "preview",
                        "keywords", "mailboxIds", "attachments").forEach { add(it) }
                }
            })
        }) ?: return null
        // Index 1 is the Email/get response because Email/query comes first in the batch.
        val list = methodCalls.getOrNull(1)?.jsonArray
            ?.getOrNull(1)?.jsonObject?.get("list")?.jsonArray ?: return null
        return mapEmails(list, s.archiveId)
    }

    /**
     * Entries are mapped first and then dropped if they have no id, so an id-less entry never
     * reaches the caller.
     */
    fun mapEmails(list: JsonArray, archiveId: String): List<ReportMail> =
        list.map { el ->
            val e = el.jsonObject
            val files = e["attachments"]?.jsonArray.orEmpty().map { a ->
                val o = a.jsonObject
                ReportAttachment(
                    name = o["name"]?.jsonPrimitive?.content ?: "file",
                    mime = o["type"]?.jsonPrimitive?.content
                        ?: "application/octet-stream",
                    size = o["size"]?.jsonPrimitive?.content?.toLongOrNull() ?: 0L,
                )
            }
            // A mail with no From header has a JSON null here.
            val from = (e["from"] as? JsonArray)?.firstOrNull()?.jsonObject
                ?.get("email")?.jsonPrimitive?.content.orEmpty()
            // Membership is tested by key, so a mail in Archive and another mailbox still counts
            // as archived.
            val inArchive = e["mailboxIds"]?.jsonObject?.containsKey(archiveId) == true
            val flagged = e["keywords"]?.jsonObject?.containsKey("\$flagged") == true
            ReportMail(
                id = e["id"]?.jsonPrimitive?.content.orEmpty(),
                ts = e["receivedAt"]?.jsonPrimitive?.content
                    ?.let { parseIsoMillis(it) } ?: 0L,
                node = from,
                subject = e["subject"]?.jsonPrimitive?.content.orEmpty(),
                preview = e["preview"]?.jsonPrimitive?.content.orEmpty().take(PREVIEW_LEN),
                hasLog = files.any { it.mime == TEXT_MIME },
                files = files,
                state = when {
                    // Archive wins over the flag: a flagged mail in Archive reports "archived",
                    // not "starred".
                    inArchive -> "archived"
                    flagged -> "starred"
                    else -> "new"
                },
            )
        }.filter { it.id.isNotBlank() }

    /** Bounded attachment download; null on any failure. */
    suspend fun attachment(id: String, index: Int, limit: Int): ByteArray? {
        // Returns null when no session is available, just as for the other failures.
        val s = jmapSession() ?: return null
        val methodCalls = call(s, buildJsonArray {
            add(method("Email/get", "g") {
                put("accountId", JsonPrimitive(s.accountId))
                putJsonArray("ids") { add(id) }
                putJsonArray("properties") { add("attachments") }
            })
        }) ?: return null
        // index counts from zero in the attachments array of this fresh Email/get; an unknown id
        // or an out-of-range index gives null.
        val a = methodCalls.firstOrNull()?.jsonArray?.getOrNull(1)?.jsonObject
            ?.get("list")?.jsonArray?.firstOrNull()?.jsonObject
            ?.get("attachments")?.jsonArray?.getOrNull(index)?.jsonObject
            ?: return null
        val blobId = a["blobId"]?.jsonPrimitive?.content ?: return null
        val name = a["name"]?.jsonPrimitive?.content ?: "file"
        val type = a["type"]?.jsonPrimitive?.content ?: "application/octet-stream"
        // Fill the session's download URL template; values are inserted unescaped.
        val dl = s.downloadUrl
            .replace("{accountId}", s.accountId)
            .replace("{blobId}", blobId)
            .replace("{name}", name)
            .replace("{type}", type)
        // limit bounds the downloaded bytes; a non-ok status gives null.
        val r = httpRequest(dl, "GET", authHeaders(), null, limit) ?: return null
        return if (r.ok) r.bytes else null
    }

    /** Move the report between Inbox ↔ Archive; `starred` keeps Inbox + flag. */
    suspend fun setState(id: String, state: String): Boolean {
        // Returns false when no session is available, as for every other failure.
        val s = jmapSession() ?: return false
        val methodCalls = call(s, buildJsonArray {
            add(method("Email/set", "s") {
                put("accountId", JsonPrimitive(s.accountId))
                putJsonObject("update") {
                    // The patch is keyed by the email id; keys containing "/" are JMAP patch paths
                    // into that email.
                    putJsonObject(id) {
                        // Only "starred" sets the flag; any other state clears it, so archiving a
                        // starred report also unstars it.
                        if (state == "starred") put("keywords/\$flagged", JsonPrimitive(true))
                        else put("keywords/\$flagged", JsonNull)
                        // mailboxIds is replaced as a whole with one mailbox: Archive for
                        // "archived", otherwise Inbox, so the mail leaves every other mailbox.
                        putJsonObject("mailboxIds") {
                            put(if (state == "archived") s.archiveId else s.inboxId, JsonPrimitive(true))
                        }
                    }
                }
            })
        }) ?: return false
        // Success needs the id under "updated"; an id under notUpdated or a missing "updated"
        // object gives false.
        return (methodCalls.firstOrNull()?.jsonArray?.getOrNull(1)?.jsonObject
            ?.get("updated") as? JsonObject)?.containsKey(id) == true
    }

    /**
     * Any failure while parsing becomes 0, the same value mapEmails uses for a missing receivedAt.
     */
    private fun parseIsoMillis(iso: String): Long = try {
        isoUtcToMillis(iso)
    } catch (_: Throwable) {
        0L
    }
}
