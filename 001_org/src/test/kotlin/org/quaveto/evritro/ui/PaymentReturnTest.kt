/*
 * Runs one test node against a local OutsideStandIn server and checks the paths that server
 * records to see which requests the app made and in what order. The withBilling helper starts the
 * server, passes its port through the StandIn property to withNodes, and stops it in a finally
 * block even when the body throws. The first test stores a role code before boot and expects both
 * certificate lists to be fetched before the paid check, while the role and the Calls feature stay
 * locked. The second test marks a Calls payment pending, then passes a return link and a referral
 * link through the composed app.
 */
package org.quaveto.evritro.ui

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.runComposeUiTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import org.quaveto.evritro.core.AppRole
import org.quaveto.evritro.core.PaidFeature
import org.quaveto.evritro.core.PaymentReturn
import org.quaveto.evritro.core.StandIn
import org.quaveto.evritro.core.openAppLink
import org.quaveto.evritro.stubs.outside.OutsideStandIn
import org.quaveto.evritro.vm.bootAll
import org.quaveto.evritro.vm.until
import org.quaveto.evritro.vm.withNodes

/** Payments from the program's start, with the outside stand-in answering unpaid and refused. */
class PaymentReturnTest {
    /**
     * The body gets the running server and the only node, so a test can read the server's recorded
     * paths while it drives that node.
     */
    private fun withBilling(body: suspend (OutsideStandIn, org.quaveto.evritro.vm.TestNode) -> Unit) {
        val billing = OutsideStandIn().start()
        try {
            withNodes(1, mapOf(StandIn.PROPERTY to "http://127.0.0.1:${billing.port}")) { (n), _ -> body(billing, n) }
        } finally {
            billing.stop()
        }
    }

    /**
     * Counts every recorded paid-check request; the tests poll this count to learn that the boot
     * has reached the paid check.
     */
    private fun OutsideStandIn.paidAsked() = asked.count { it.startsWith("/server.example/paid?key=") }

    @Test
    fun theBootLoadsTheCertificateListsBeforeThePaidCheckAndARefusedRoleCertificateUnlocksNothing() = withBilling { billing, n ->
        // A role code entered on an earlier start: the boot asks for its certificate.
        n.state.dbManager.putValue("role_code", "ROLE1234")
        bootAll(listOf(n), listOf("Alice"))
        until { billing.paidAsked() > 0 }
        val asked = billing.asked.toList()
        val keys = asked.indexOfFirst { it.startsWith("/certs.example/certkeys.txt") }
        val revoked = asked.indexOfFirst { it.startsWith("/certs.example/certrevoked.txt") }
        val paid = asked.indexOfFirst { it.startsWith("/server.example/paid?key=") }
        // indexOfFirst returns -1 for a path that was never asked for, so this range check fails
        // both when a list is missing and when it came after the paid check; keys 0, revoked 1 and
        // paid 4 passes.
        assertTrue(keys in 0 until paid && revoked in 0 until paid, "$asked")
        assertTrue(asked.any { it.startsWith("/roles.example/") }, "$asked")
        assertEquals(AppRole.NORMAL, n.state.myRole.value)
        assertFalse(n.state.featureUnlocked(PaidFeature.Calls))
    }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun aReturnLinkReachingTheAppRereadsTheCertificatesAndUnpaidUnlocksNothing() = withBilling { billing, n ->
        bootAll(listOf(n), listOf("Alice"))
        until { billing.paidAsked() > 0 }
        n.state.markPaymentPending(PaidFeature.Calls).join()
        assertFalse(n.state.dbManager.getValue("paid_pending:Calls").isNullOrEmpty())
        // Taking this snapshot makes the wait below need a fresh paid check made after the return
        // link, not the one made at boot.
        val before = billing.paidAsked()
        runComposeUiTest {
            setContent { PSiprApp(n.state, windowBorder = false) }
            passGates()
            openAppLink(PaidFeature.Calls.returnUrl)
            openAppLink("https://app-site.example/?ref=ABCD1234")
            // The collector clears the return once the certificates were reread.
            waitUntil(timeoutMillis = 15_000) {
                // All three conditions must hold together: the return is consumed, the
                // certificates were fetched again, and the referral code from the second link was
                // stored.
                PaymentReturn.paid.value == null && billing.paidAsked() > before && n.state.referredBy.value == "ABCD1234"
            }
        }
        assertTrue(n.state.dbManager.getValue("paid_pending:Calls").isNullOrEmpty())
        assertFalse(n.state.featureUnlocked(PaidFeature.Calls))
        assertTrue(n.state.paidUntil.value.isEmpty())
    }
}
