/*
 * Checks the CLI's files in a temp dir: the API token, the choice of data dir, the saved mode and
 * the saved pairing. CliPaths.dataDir sets evritro.dataDir, so the value from before each test is
 * kept and restored in tearDown.
 */
package org.quaveto.evritro.cli

import java.io.File
import java.nio.file.Files
import java.nio.file.attribute.PosixFilePermission
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNotEquals
import kotlin.test.assertNull
import kotlin.test.assertTrue
import org.quaveto.evritro.cli.dto.CliAuthState

class CliFilesTest {
    private val dir: File = Files.createTempDirectory("cli-files").toFile()
    private val savedDataDir: String? = System.getProperty("evritro.dataDir")

    @AfterTest
    fun tearDown() {
        if (savedDataDir == null) System.clearProperty("evritro.dataDir") else System.setProperty("evritro.dataDir", savedDataDir)
        dir.deleteRecursively()
    }

    @Test
    fun tokenIsOwnerOnlyHexKeptAcrossStartsAndRenewedWhenBlank() {
        val file = CliPaths.tokenFile(dir)
        val token = ApiToken.ensure(file)
        // The token is 64 lowercase hex characters.
        assertTrue(token.matches(Regex("[0-9a-f]{64}")))
        // The file allows only owner read and write, which requires a POSIX file system.
        assertEquals(setOf(PosixFilePermission.OWNER_READ, PosixFilePermission.OWNER_WRITE), Files.getPosixFilePermissions(file.toPath()))
        // A second ensure keeps the existing token instead of writing a new one.
        assertEquals(token, ApiToken.ensure(file))
        assertEquals(token, ApiToken.read(file))

        // A file holding only whitespace reads as null, and ensure then writes a fresh token.
        file.writeText("  \n")
        assertNull(ApiToken.read(file))
        assertNotEquals(token, ApiToken.ensure(file))
    }

    @Test
    fun dataDirOverrideWinsThenTheExportedProperty() {
        val first = File(dir, "a")
        // The override path is used as given, created as a directory and exported to the property.
        assertEquals(first, CliPaths.dataDir(first.path))
        assertTrue(first.isDirectory)
        assertEquals(first.absolutePath, System.getProperty("evritro.dataDir"))
        // a blank override falls back to the directory exported before
        assertEquals(first.absolutePath, CliPaths.dataDir(" ").absolutePath)
    }

    @Test
    fun modeFollowsWhatTheProfileStillHas() {
        val link = CliLink(dir)
        // With no saved mode, a profile that has a company gives company.
        assertEquals("company", link.mode(hasCompany = true, hasWorkerCard = true))
        link.saveMode("company")
        // A saved company without a company falls to worker when a worker card exists; otherwise
        // it falls to personal.
        assertEquals("worker", link.mode(hasCompany = false, hasWorkerCard = true))
        assertEquals("personal", link.mode(hasCompany = false))
        link.saveMode("personal")
        // A saved personal stays personal even when a company exists.
        assertEquals("personal", link.mode(hasCompany = true))
        // An unknown saved value is treated as no saved mode.
        CliPaths.modeFile(dir).writeText("boss")
        assertEquals("company", link.mode(hasCompany = true))
    }

    @Test
    fun revokeFlipsOnlyAnExistingPairing() {
        val link = CliLink(dir)
        // revoke with no saved auth leaves the state unpaired.
        link.revoke()
        assertEquals("unpaired", link.pairing())
        link.saveAuth(CliAuthState("ABCD-EFGH", "dev", "approved", savedAt = 1))
        link.revoke()
        assertEquals("revoked", link.pairing())
        // After revoke, approved returns null.
        assertNull(link.approved())
    }
}
