package org.quaveto.evritro.vm

import kotlinx.coroutines.flow.first
import org.quaveto.evritro.core.AppForeground
import org.quaveto.evritro.core.DeepLinks
import org.quaveto.evritro.core.DesktopNotify
import org.quaveto.evritro.core.FilePayload
import org.quaveto.evritro.core.MsgKinds
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlin.test.assertTrue

/**
 * Two nodes on this machine, each with its own data folder: a text message and a file sent from
 * one show unread in the other's conversation until it is marked read, and a profile saved on one
 * is what the other loads; a message shows read on the sender's side once the peer opened its chat.
 */
class TwoNodesChatTest {
    private fun unreadFrom(state: AppState, peer: String): Int? =
        state.conversations.value.firstOrNull { it.peer == peer }?.unread

    @Test
    fun textAndFileArriveUnreadUntilMarkedReadAndASavedProfileIsWhatThePeerLoads() = twoNodes { a, b ->
        val file = ByteArray(700 * 1024) { (it % 251).toByte() }
        val aId = a.state.myNodeId
        val bId = b.state.myNodeId

        a.state.send(bId, "Ahoj Bobe").join()
        assertEquals(AppState.FileSendResult.SENT, a.state.sendFile(bId, "plan.bin", file))

        // Both arrive at B unread, and the file's bytes come together there.
        b.state.conversations.first { unreadFrom(b.state, aId) == 2 }
        val got = b.state.conversationHistory(aId)
        assertEquals("Ahoj Bobe", got.first().text)
        val sentFile = FilePayload.decode(got.single { it.kind == MsgKinds.MSG_KIND_FILE }.text)!!
        assertEquals("plan.bin", sentFile.name)
        until { b.state.fileBytes(sentFile.tid) != null }
        assertTrue(file.contentEquals(b.state.fileBytes(sentFile.tid)), "the file arrives whole")
        assertEquals(2, b.state.unreadMessages(aId).size)

        b.state.markRead(aId)
        assertEquals(0, unreadFrom(b.state, aId))
        assertEquals(0, b.state.unreadMessages(aId).size)

        // A profile B saves is what A loads.
        b.state.saveMyProfile(b.state.myProfile.value.copy(bio = "Rád čtu.", age = 31)).join()
        a.state.profiles.first { it[bId]?.bio == "Rád čtu." }
        val loaded = a.state.loadProfile(bId)!!
        assertEquals("Bob", loaded.displayName)
        assertEquals("Rád čtu.", loaded.bio)
        assertEquals(31, loaded.age)
    }

    @Test
    fun aMessageShowsReadOnTheSendersSideOnceThePeerOpensTheChat() = twoNodes { a, b ->
        val aId = a.state.myNodeId
        val bId = b.state.myNodeId
        a.state.send(bId, "Čteš?").join()
        b.state.conversations.first { unreadFrom(b.state, aId) == 1 }
        val id = a.state.conversationHistory(bId).single { it.text == "Čteš?" }.publicUuid
        assertEquals(MsgStatus.SENT, a.state._msgStatus.value[id])

        b.state.openChat(aId).join()
        a.state._msgStatus.first { it[id] == MsgStatus.READ }
    }

    @Test
    fun aMessageToAWindowHiddenInTheTrayRaisesADesktopNotificationWhoseClickOpensTheChat() = twoNodes { a, b ->
        val aId = a.state.myNodeId
        val bId = b.state.myNodeId
        DesktopNotify.lastAction = null
        // B takes events in one at a time, so once the second is in, the first is through.
        a.state.send(bId, "Shown").join()
        a.state.send(bId, "Shown again").join()
        b.state.conversations.first { unreadFrom(b.state, aId) == 2 }
        assertNull(DesktopNotify.lastAction, "the shown window has the in-app stack")

        AppForeground.interactive.value = false
        try {
            a.state.send(bId, "Hidden").join()
            until { DesktopNotify.lastAction != null }
        } finally {
            AppForeground.interactive.value = true
        }
        DesktopNotify.lastAction!!()
        assertEquals(aId, DeepLinks.openChat.value)
        DeepLinks.openChat.value = null
        DesktopNotify.lastAction = null
    }
}
