package org.quaveto.evritro.vm

import kotlinx.coroutines.flow.first
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

/**
 * Two nodes on this machine, each with its own data folder, find each other through discovery on
 * 127.0.0.1 and show each other among their nearby users with the name of the other's profile.
 */
class TwoNodesNearbyTest {
    /** Waits until [state] lists [node] among its nearby users and knows its profile by [name]. */
    private suspend fun awaitNearby(state: AppState, node: String, name: String) {
        state.nearby.first { list -> list.any { it.announce.nodeId == node } }
        state.profiles.first { it[node]?.displayName == name }
    }

    @Test
    fun twoNodesOnLoopbackSeeEachOtherNearbyWithTheirProfileNames() = twoNodes { a, b ->
        awaitNearby(a.state, b.state.myNodeId, "Bob")
        awaitNearby(b.state, a.state.myNodeId, "Alice")
        val bAtA = a.state.nearby.value.single { it.announce.nodeId == b.state.myNodeId }
        assertEquals("Bob", a.state.profiles.value.getValue(bAtA.announce.nodeId).displayName)
        // Own entry first, then the other node.
        assertEquals(a.state.myNodeId, a.state.nearby.value.first().announce.nodeId)
        // Bob is new to Alice; she is not new to herself (the missed summary and the NEW list leave her out).
        assertTrue(a.state.isNewPeer(b.state.myNodeId))
        assertFalse(a.state.isNewPeer(a.state.myNodeId))
    }
}
