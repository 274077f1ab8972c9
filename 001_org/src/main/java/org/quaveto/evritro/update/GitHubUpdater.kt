package org.quaveto.evritro.update

import java.io.File
import java.net.HttpURLConnection
import java.net.URI
import kotlin.io.readText
import kotlin.io.use
import kotlin.ranges.coerceIn
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull
import org.quaveto.evritro.core.StandIn
import org.quaveto.evritro.core.UpdateInfo

/**
 * Update checks and downloads against a GitHub repository's release feed,
 * authenticated with a Bearer token.
 *
 * @property repo GitHub repository slug in `owner/name` form.
 * @property token Bearer credential sent with every request.
 */
class GitHubUpdater(
  private val repo: String,
  private val token: String
) {
  private val json = Json { ignoreUnknownKeys = true }

  /**
   * Latest published release, or null when there is none / request
   * failed / it carries no acceptable release asset.
   */
  fun latest(assetMatch: (String) -> Boolean): UpdateInfo? = runCatching {
    val conn = auth("https://api.github.com/repos/$repo/releases/latest")
    conn.setRequestProperty("Accept", "application/vnd.github+json")
    if (conn.responseCode != 200) return null
    val root = json.parseToJsonElement(
      conn.inputStream.bufferedReader().use { it.readText() }
    ).jsonObject
    val tag = root["tag_name"]?.jsonPrimitive?.contentOrNull ?: return null
    val notes = root["body"]?.jsonPrimitive?.contentOrNull.orEmpty()
    val asset = root["assets"]?.jsonArray?.firstOrNull { el ->
      assetMatch(el.jsonObject["name"]?.jsonPrimitive?.contentOrNull.orEmpty())
    }?.jsonObject ?: return null
    UpdateInfo(
      version = tag.removePrefix("v"),
      notes = notes,
      downloadUrl = asset["url"]?.jsonPrimitive?.contentOrNull ?: return null,
      fileName = asset["name"]?.jsonPrimitive?.contentOrNull.orEmpty(),
      sizeBytes = asset["size"]?.jsonPrimitive?.longOrNull ?: 0L
    )
  }.getOrNull()

  /**
   * Release body (notes) for a specific released [version] (GitHub release
   * tag `v<version>`); null when the release doesn't exist / request failed.
   */
  fun notes(version: String): String? = runCatching {
    val conn = auth("https://api.github.com/repos/$repo/releases/tags/v$version")
    conn.setRequestProperty("Accept", "application/vnd.github+json")
    if (conn.responseCode != 200) return null
    val root = json.parseToJsonElement(
      conn.inputStream.bufferedReader().use { it.readText() }
    ).jsonObject
    root["body"]?.jsonPrimitive?.contentOrNull
  }.getOrNull()

  /**
   * Streams a release asset to [dest], reporting download fraction in
   * 0..1 (or -1f when the length is unknown). Follows a 3xx redirect from
   * the asset API to the actual download URL.
   */
  fun download(
    assetApiUrl: String,
    dest: File,
    onProgress: (Float) -> Unit = {}
  ): Boolean = runCatching {
    val conn = auth(assetApiUrl)
    conn.setRequestProperty("Accept", "application/octet-stream")
    conn.instanceFollowRedirects = false
    val src = if (conn.responseCode in 300..399) {
      val loc = conn.getHeaderField("Location") ?: return false
      val c2 = (URI(StandIn.map(loc)).toURL().openConnection() as HttpURLConnection).apply {
        connectTimeout = 15_000
        readTimeout = 120_000
      }
      c2
    } else if (conn.responseCode == 200) {
      conn
    } else {
      return false
    }
    val total = src.contentLengthLong
    var done = 0L
    // Stream to a `.part` sibling and rename only once the full asset is in,
    // so an interrupted transfer never leaves a truncated file at `dest`.
    val part = File(dest.parentFile, dest.name + ".part")
    src.inputStream.use { input ->
      part.outputStream().use { out ->
        val buf = ByteArray(65_536)
        while (true) {
          val n = input.read(buf)
          if (n < 0) break
          out.write(buf, 0, n)
          done += n
          onProgress(if (total > 0) (done.toFloat() / total).coerceIn(0f, 1f) else -1f)
        }
      }
    }
    // Promote only a non-empty download that matches the advertised size (when
    // known); otherwise discard the partial file and report failure.
    if (part.length() <= 0L || (total > 0 && part.length() != total)) {
      part.delete()
      return false
    }
    part.renameTo(dest) && dest.length() > 0
  }.getOrDefault(false)

  /**
   * Opens [url] with the bearer credential and the GitHub API version header.
   */
  private fun auth(url: String): HttpURLConnection =
    (URI(StandIn.map(url)).toURL().openConnection() as HttpURLConnection).apply {
      setRequestProperty("Authorization", "Bearer $token")
      setRequestProperty("X-GitHub-Api-Version", "2022-11-28")
      connectTimeout = 10_000
      readTimeout = 20_000
    }

  companion object {
    /**
     * Default asset selector for the Android APK: keeps `.apk` and drops
     * debug builds.
     */
    val ANDROID_APK: (String) -> Boolean = { it.endsWith(".apk") && !it.contains("debug") }
  }
}
