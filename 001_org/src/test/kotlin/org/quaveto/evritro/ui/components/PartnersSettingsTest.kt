/*
 * Drives the Partners settings card on one booted node against a running PairingStandIn or
 * OutsideStandIn, and checks what a typed code does. In the pairing test, the test asks the
 * pairing server for a user code and a device code over plain HTTP and sees the pairing pending.
 * It then types the user code into the card and expects the server to report the pairing approved
 * and the node to list the paired CLI. In the referral test, a link and then a bare code are
 * typed, and the last code must be kept in state and in the node's database. Each test cancels the
 * node's scope before its server stops.
 */
package org.quaveto.evritro.ui.components

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.runComposeUiTest
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import kotlin.test.Test
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.job
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.quaveto.evritro.core.StandIn
import org.quaveto.evritro.stubs.outside.OutsideStandIn
import org.quaveto.evritro.stubs.pairing.PairingStandIn
import org.quaveto.evritro.vm.bootAll
import org.quaveto.evritro.vm.withNodes

/** Settings → Partners: the code a CLI shows at `login`, typed on the desktop, approves its pairing. */
class PartnersSettingsTest {
    /**
     * One client is shared by every request the class sends.
     */
    private val http = HttpClient.newHttpClient()

    /**
     * Blocks until the reply arrives, then parses the whole body as one JSON object; a body that
     * is not a JSON object makes jsonObject throw and fails the test.
     */
    private fun call(req: HttpRequest.Builder) =
        Json.parseToJsonElement(http.send(req.build(), HttpResponse.BodyHandlers.ofString()).body()).jsonObject

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun aCliCodeTypedInPartnersApprovesThePairing() {
        // The server starts before the node so that its base URL can be handed to withNodes; the
        // finally stops it even when an assertion fails.
        val pairing = PairingStandIn().start()
        try {
            // The evritro.deviceApi property hands the node this server's base URL; the later
            // approved status shows the approval made through the card reaches the same server the
            // test polls.
            withNodes(1, mapOf("evritro.deviceApi" to pairing.base)) { (n), _ ->
                bootAll(listOf(n), listOf("Alice"))
                // What `evritro login` asks for: a pairing code that waits for approval.
                val started = call(
                    HttpRequest.newBuilder(URI("${pairing.base}/device/start"))
                        .header("Content-Type", "application/json")
                        .POST(HttpRequest.BodyPublishers.ofString("""{"name":"laptop"}""")),
                )
                // The user code is what gets typed into the card; the device code only goes into
                // the poll query below.
                val userCode = started.getValue("userCode").jsonPrimitive.content
                val deviceCode = started.getValue("deviceCode").jsonPrimitive.content
                // Polling reads only the status field; a reply without it makes getValue throw.
                fun status() = call(HttpRequest.newBuilder(URI("${pairing.base}/device/poll?userCode=$userCode&deviceCode=$deviceCode")).GET())
                    .getValue("status").jsonPrimitive.content
                // Seeing pending first shows that the later approved comes from the UI step and
                // not from the start request.
                assertEquals("pending", status())

                // Exceptions left by earlier tests' node teardown are reported to the next UI test that starts;
                // this empty one takes them.
                runCatching { runComposeUiTest { } }
                runComposeUiTest {
                    setContent { PartnersSettings(n.state) }
                    onNodeWithText("Enter code").performClick()
                    // The code is typed lowercased, so the card must accept it in whatever case
                    // the server issued it; cliPaired is matched against the unchanged userCode.
                    onNodeWithTag("ticketCode").performTextInput(userCode.lowercase())
                    onNodeWithTag("ticketCodeOk").performClick()
                    // Approval happens asynchronously; waiting until the node lists the pairing
                    // keeps the status check below from racing it, and the wait fails after 15
                    // seconds.
                    waitUntil(timeoutMillis = 15_000) { n.state.cliPaired.value.any { it.userCode == userCode } }
                }
                assertEquals("approved", status())
                // The name laptop sent in the start request must come back with the node's pairing
                // entry.
                assertTrue(n.state.cliPaired.value.any { it.userCode == userCode && it.name == "laptop" })
                // The node's own jobs end before it is torn down, so none of them fails later in another test.
                withTimeoutOrNull(10_000) { n.state.scope.coroutineContext.job.cancelAndJoin() }
            }
        } finally {
            pairing.stop()
        }
    }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun aReferralLinkAndABareReferralCodeTypedInPartnersAreKeptAndShown() {
        // The referral backend (the outside stand-in) has no pairing for the node: the card keeps the code without figures.
        val backend = OutsideStandIn().start()
        try {
            // StandIn.PROPERTY points the node's outside calls at the OutsideStandIn's port, whose
            // asked list records each requested path.
            withNodes(1, mapOf(StandIn.PROPERTY to "http://127.0.0.1:${backend.port}")) { (n), _ ->
                bootAll(listOf(n), listOf("Alice"))
                runCatching { runComposeUiTest { } }
                runComposeUiTest {
                    setContent { PartnersSettings(n.state) }
                    // Each pair is the typed text and the code expected on screen: the link's ref
                    // value abcd1234 must show as ABCD1234, and a bare wxyz5678 as WXYZ5678.
                    for ((typed, code) in listOf("https://app-site.example/?ref=abcd1234" to "ABCD1234", "wxyz5678" to "WXYZ5678")) {
                        onNodeWithText("Enter code").performClick()
                        onNodeWithTag("ticketCode").performTextInput(typed)
                        onNodeWithTag("ticketCodeOk").performClick()
                        // The next entry starts only once the previous code is visible, so the two
                        // submissions do not overlap.
                        waitUntil(timeoutMillis = 15_000) {
                            onAllNodesWithText(code, substring = true).fetchSemanticsNodes().isNotEmpty()
                        }
                    }
                }
                // The second code replaces the first, both in state and in the stored
                // referral_code value.
                assertEquals("WXYZ5678", n.state.referralCode.value)
                assertEquals("WXYZ5678", n.state.dbManager.getValue("referral_code"))
                // The recorded path starts with the backend host as its first segment, followed by
                // the referral query with the node; on failure the message lists every recorded
                // path.
                assertTrue(backend.asked.any { it.startsWith("/app-backend.example/referral?node=") }, "${backend.asked}")
                withTimeoutOrNull(10_000) { n.state.scope.coroutineContext.job.cancelAndJoin() }
            }
        } finally {
            backend.stop()
        }
    }
}
