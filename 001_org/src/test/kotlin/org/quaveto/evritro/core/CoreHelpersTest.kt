/*
 * Unit tests that call small core helpers directly and pin their exact outputs, including edge
 * inputs: formatting noise, times before the epoch, malformed text and null. Most tests are pure.
 * The file-saving test changes the global user.home property and restores it in a finally block,
 * so a failing assertion does not leak the temporary home into later tests.
 */
package org.quaveto.evritro.core

import java.io.File
import java.nio.file.Files
import java.time.Instant
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonArray

class CoreHelpersTest {
    @Test
    fun phoneKeyIgnoresFormattingAndCountryPrefix() {
        val key = phoneKey("+420 777 123 456")
        assertEquals("777123456", key)
        // The + and 00 international prefixes give the same key, and spaces, brackets and dashes
        // are dropped, so all three spellings yield 777123456.
        assertEquals(key, phoneKey("00420777123456"))
        assertEquals(key, phoneKey("(777) 123-456"))
        // A single differing digit must change the key, so the normalisation cannot be too loose.
        assertTrue(phoneKey("+420 777 123 457") != key)
    }

    @Test
    fun peerStarsOfUnknownOrUnratedProfilesIsZero() {
        assertEquals(0, peerStars(null))
        assertEquals(0, peerStars(Profile("n", "A")))
        assertEquals(4, peerStars(Profile("n", "A", stars = 4)))
    }

    @Test
    fun isoUtcTimesMatchTheCalendar() {
        // The cases cover the epoch, a leap day with half a second, a time before the epoch
        // (negative millis) and microseconds beyond millisecond precision. Each is compared with
        // java.time's own parse.
        for (iso in listOf("1970-01-01T00:00:00Z", "2024-02-29T23:59:59.5Z", "1969-12-31T12:00:00Z", "2100-03-01T00:00:00.123456Z")) {
            assertEquals(Instant.parse(iso).toEpochMilli(), isoUtcToMillis(iso), iso)
        }
        // A space instead of T with no zone is rejected by throwing, not by returning a value.
        assertFailsWith<IllegalArgumentException> { isoUtcToMillis("2024-02-29 10:00") }
    }

    @Test
    fun sha256HexOfAKnownInput() {
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", sha256Hex("abc".encodeToByteArray()))
    }

    @Test
    fun filePayloadDecodesTheChatText() {
        // The size field in the JSON is not part of the expected FilePayload, so unknown fields
        // must be ignored. Invalid JSON and null both give null.
        assertEquals(FilePayload("cv.pdf", "t1"), FilePayload.decode("""{"name":"cv.pdf","tid":"t1","size":9}"""))
        assertNull(FilePayload.decode("not json"))
        assertNull(FilePayload.decode(null))
    }

    @Test
    fun onlyLinksThatStartAnotherProgramAskFirst() {
        assertFalse(ExternalLink.needsConfirm("https://a.example/x"))
        assertFalse(ExternalLink.needsConfirm("mailto:a@b.example"))
        assertTrue(ExternalLink.needsConfirm("steam://run/1"))
        assertEquals("a.example", ExternalLink.hostOf("https://www.A.example/x"))
        assertEquals("", ExternalLink.hostOf("steam:run"))
    }

    @Test
    fun aReportMailWithNoSenderIsStillListed() {
        val list = Json.parseToJsonElement("""[{"id":"m1","from":null,"subject":"crash","mailboxIds":{"arch":true}}]""").jsonArray
        val mail = CrashMailbox.mapEmails(list, "arch").single()
        // A null from becomes an empty node, and having the id passed as the second argument in
        // mailboxIds marks the mail archived.
        assertEquals(listOf("m1", "", "archived"), listOf(mail.id, mail.node, mail.state))
    }

    @Test
    fun hiddenValuesStayHidden() {
        assertEquals("", EmbeddedConfig.UPDATE_TOKEN)
        assertEquals("", EmbeddedConfig.CRASHLOG_PASSWD)
    }

    @Test
    fun savedFilesKeepToDownloadsAndNeverOverwrite() = runBlocking {
        val home = Files.createTempDirectory("evritro-home").toFile()
        val downloads = File(home, "Downloads").apply { mkdirs() }
        val oldHome = System.getProperty("user.home")
        // Pointing user.home at a temporary directory keeps the saves out of the real Downloads
        // folder.
        System.setProperty("user.home", home.path)
        try {
            // The directory parts of ../../notes.txt are dropped, so the first save lands inside
            // Downloads as notes.txt. The second save under the same name becomes notes (1).txt,
            // and the first file keeps its content a.
            assertTrue(saveFileToDownloads("../../notes.txt", "a".encodeToByteArray()))
            assertTrue(saveFileToDownloads("notes.txt", "b".encodeToByteArray()))
            assertEquals(listOf("notes (1).txt", "notes.txt"), downloads.list()!!.sorted())
            assertEquals("a", File(downloads, "notes.txt").readText())
        } finally {
            System.setProperty("user.home", oldHome)
            home.deleteRecursively()
        }
    }
}
