package org.quaveto.evritro.gdpr

import kotlinx.coroutines.flow.first
import org.quaveto.evritro.core.nowMillis
import org.quaveto.evritro.vm.until
import org.quaveto.evritro.vm.withNodes
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

/** The consent gate on the ledger and audit log a started app keeps in its store. */
class ConsentGateTest {
    @Test
    fun aGrantAllowsAWithdrawalDeniesAndPurgesAndAnExpiredGrantDenies() = withNodes(1) { (n), _ ->
        n.state.boot()
        n.state.ready.first { it }
        val store = n.state.dbManager
        val ledger = ConsentStore(store)
        // The start-up migration records the nearby consent of an app that was already showing people nearby.
        until { ledger.stateOf(ConsentPurpose.NEARBY_PEOPLE) is ConsentState.Granted }
        val purged = mutableListOf<ConsentPurpose>()
        val gate = ConsentGate(ledger, AuditLog(store)) { purged += it }
        assertTrue(gate.allows(ConsentPurpose.NEARBY_PEOPLE))

        gate.grant(ConsentPurpose.EXACT_ADDRESS, "cs", ConsentSource.IN_APP)
        assertTrue(gate.allows(ConsentPurpose.EXACT_ADDRESS))
        gate.withdraw(ConsentPurpose.EXACT_ADDRESS)
        assertEquals(ConsentAccess.Denied(ConsentPurpose.EXACT_ADDRESS, ConsentDenyReason.WITHDRAWN), gate.check(ConsentPurpose.EXACT_ADDRESS))
        assertEquals(listOf(ConsentPurpose.EXACT_ADDRESS), purged)

        // A 30-day grant given 31 days ago.
        val p = ConsentPurpose.AI_PERSONALIZATION
        ledger.append(ConsentRecord(p, ConsentEvent.GRANTED, nowMillis() - 31 * 86_400_000L, "2026.08.08", ConsentTemplate.hash, "cs", "1.0.248", ConsentSource.IN_APP, p.retentionDays))
        assertEquals(ConsentAccess.Denied(p, ConsentDenyReason.EXPIRED), gate.check(p))
        assertEquals(listOf(ConsentPurpose.EXACT_ADDRESS, p), purged)
        assertEquals(
            listOf(AuditEventType.CONSENT_GRANTED, AuditEventType.CONSENT_WITHDRAWN, AuditEventType.CONSENT_EXPIRED),
            AuditLog(store).entries().map { it.type },
        )
    }
}
