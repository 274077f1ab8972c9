package org.quaveto.evritro.vm

import java.io.File
import kotlinx.coroutines.flow.first
import org.quaveto.evritro.ui.components.MissedKind
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

/**
 * Two nodes on this machine, each with its own data folder: hearts and profile visits sent on one
 * arrive on the other, and what arrived there while it was away makes its missed summary.
 */
class TwoNodesSocialTest {
    @Test
    fun aHeartArrivesAndAReturnedHeartMakesAMatchOnBothSides() = twoNodes { a, b ->
        val aId = a.state.myNodeId
        val bId = b.state.myNodeId

        a.state.sendInterest(bId)
        b.state.interestsIn.first { l -> l.any { it.peer == aId } }
        assertTrue(aId !in b.state.matches.value)

        b.state.sendInterest(aId)
        a.state.matches.first { bId in it }
        b.state.matches.first { aId in it }

        // Taking the heart back takes it off the other side too.
        a.state.deleteInterest(bId)
        b.state.interestsIn.first { l -> l.none { it.peer == aId } }
        b.state.matches.first { aId !in it }
    }

    @Test
    fun aProfileVisitShowsInTheVisitedNodesVisitorsOncePerDay() = twoNodes { a, b ->
        val aId = a.state.myNodeId
        val bId = b.state.myNodeId

        a.state.confirmVisit(bId)
        val first = b.state.visitorsIn.first { l -> l.any { it.peer == aId } }.single { it.peer == aId }

        // A second visit within the day sends no notice again.
        a.state.confirmVisit(bId)
        assertTrue(bId in a.state.visitsSentAt)
        a.state.sendInterest(bId)
        b.state.interestsIn.first { l -> l.any { it.peer == aId } }
        assertEquals(listOf(first), b.state.visitorsIn.value.filter { it.peer == aId })
    }

    @Test
    fun theMissedSummaryHoldsWhatArrivedSinceTheLastLook() = twoNodes { a, b ->
        val aId = a.state.myNodeId
        val bId = b.state.myNodeId

        a.state.sendInterest(bId)
        a.state.confirmVisit(bId)
        val missed = b.state.missedSummary.first { s ->
            s.any { it.kind == MissedKind.Hearts } && s.any { it.kind == MissedKind.Visitors }
        }
        assertEquals(listOf(aId), missed.single { it.kind == MissedKind.Hearts }.items.map { it.peer })
        assertEquals(listOf(aId), missed.single { it.kind == MissedKind.Visitors }.items.map { it.peer })
        assertTrue(b.state.missedSummaryReady.value)

        // Once looked at, hearts and visits are no longer missed.
        b.state.markIncomingSeen()
        b.state.markVisitorsSeen()
        a.state.sendPublic("Ahoj").join()
        b.state.missedSummary.first { s ->
            s.none { it.kind == MissedKind.Hearts || it.kind == MissedKind.Visitors }
        }
    }

    @Test
    fun aDismissedNotificationStaysDismissedAfterARestart() = withNodes(1) { (n), root ->
        n.state.boot()
        n.state.ready.first { it }
        n.state.dismissNotifOnDisk("interest:peer:1")
        n.state.markEventSeen("visit:peer|2")
        until { "visit:peer|2" in n.state.seenEvents.value }
        n.close()

        val again = testNode(File(root, "n0"))
        try {
            until { "interest:peer:1" in again.state.dismissedNotifs.value }
            until { "visit:peer|2" in again.state.seenEvents.value }
        } finally {
            again.close()
        }
    }
}
