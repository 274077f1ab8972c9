/*
 * Drives the Work tab on one or two nodes. A job typed in Alice's shell must reach Bob's Work
 * screen, and a slot Bob books must be confirmed or declined from Alice's meetings. Slots added to
 * an open job must show in it, a seeker's card must open as a staff card, and a job link must open
 * the tab. Each UI run ends before the other node's state is polled with until, and where the
 * shell is not needed WorkScreen is composed straight from a node's state. Jobs are posted through
 * sendPublic with a fresh randomId as post id.
 */
package org.quaveto.evritro.ui

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.runComposeUiTest
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.job_confirm_action
import evritro.shared.generated.resources.job_reject_action
import evritro.shared.generated.resources.job_slots_add
import evritro.shared.generated.resources.job_slots_title
import kotlinx.coroutines.flow.first
import org.jetbrains.compose.resources.getString
import org.quaveto.evritro.core.DeepLinks
import org.quaveto.evritro.core.JOB_EMPLOYEE
import org.quaveto.evritro.core.JOB_PROVIDER
import org.quaveto.evritro.core.JOB_SEEKER
import org.quaveto.evritro.core.JobPost
import org.quaveto.evritro.core.MeetingStatus
import org.quaveto.evritro.core.WorkerCard
import org.quaveto.evritro.core.formatLocalClock
import org.quaveto.evritro.core.isDisplayable
import org.quaveto.evritro.core.nowMillis
import org.quaveto.evritro.core.randomId
import org.quaveto.evritro.ui.components.NotificationStack
import org.quaveto.evritro.ui.components.formatDate
import org.quaveto.evritro.vm.twoNodes
import org.quaveto.evritro.vm.until
import org.quaveto.evritro.vm.withNodes
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import java.time.LocalDate
import java.time.ZoneId

/** The Work tab: a job posted from the tab, a slot booked and confirmed through the screen (two nodes), a job link. */
@OptIn(ExperimentalTestApi::class)
class WorkScreenTest {
    @Test
    fun aJobPostedFromTheWorkTabIsListedOnTheOtherNodesWorkTab() = twoNodes { alice, bob ->
        alice.state.setTabHidden(Tab.Work.name, false).join()
        val workLabel = getString(Tab.Work.label)
        runComposeUiTest {
            setContent { PSiprApp(alice.state, windowBorder = false) }
            passGates()
            onNodeWithTag("tabBar").performScrollToNode(hasText(workLabel))
            onNodeWithText(workLabel).performClick()
            // The new-job form is reached and filled through its test tags; waitForIdle lets the
            // send go through before the UI run ends.
            onNodeWithTag("workNewJob").performClick()
            onNodeWithTag("newJobTitle").performTextInput("Číšník")
            onNodeWithTag("newJobSend").performClick()
            waitForIdle()
        }
        // Bob waits until Alice's profile is displayable before his screen is composed. The list
        // is then given up to 60 s to show the post.
        until { bob.state.profiles.value[alice.state.myNodeId].isDisplayable }
        runComposeUiTest {
            setContent { WorkScreen(bob.state) }
            waitUntil(timeoutMillis = 60_000) { onAllNodesWithText("Číšník").fetchSemanticsNodes().isNotEmpty() }
        }
    }

    @Test
    fun aSlotBookedFromTheJobDetailIsConfirmedInThePublishersMeetings() = twoNodes { alice, bob ->
        val aliceId = alice.state.myNodeId
        // Rounds down to the current whole hour since the epoch and adds 30 hours. At 10:20 this
        // gives 16:00 the next day, so the slot always starts on an hour and lies in the future.
        val slot = (nowMillis() / 3_600_000L + 30) * 3_600_000L
        alice.state.sendPublic("Kuchař", job = JobPost(JOB_EMPLOYEE, "Kuchař", slots = listOf(slot), postId = randomId())).join()
        // Bob's screen is composed only after he holds Alice's displayable profile and the posted
        // job.
        until { bob.state.profiles.value[aliceId].isDisplayable && bob.state.publicPosts.value.any { it.job?.title == "Kuchař" } }
        // Set through the screen's onSub callback. Booking must leave it at 2, the meetings
        // sub-screen index that Alice's screen is opened with below.
        var sub = 0
        runComposeUiTest {
            setContent { WorkScreen(bob.state, onSub = { sub = it }) }
            onAllNodesWithText("Kuchař").onFirst().performClick()
            // The detail lists the free slot; booking it moves the screen to its meetings.
            onNodeWithText(formatLocalClock(slot)).performClick()
            waitForIdle()
        }
        assertEquals(2, sub)
        // Alice's meetings screen is composed only once the booking has reached her as Pending.
        until { alice.state.loadMeetings().any { it.status == MeetingStatus.Pending } }
        val confirm = getString(Res.string.job_confirm_action)
        runComposeUiTest {
            setContent { WorkScreen(alice.state, sub = 2) }
            waitUntil(timeoutMillis = 30_000) { onAllNodesWithText(confirm).fetchSemanticsNodes().isNotEmpty() }
            onNodeWithText(confirm).performClick()
            waitForIdle()
        }
        // The confirmation must travel back, turning Bob's meeting with Alice to Confirmed.
        until { bob.state.loadMeetings().any { it.peer == aliceId && it.status == MeetingStatus.Confirmed } }
    }

    // Alice declines Bob's booking from her meetings: Bob's notification stack shows her answer, hers
    // (with his booking still unread) does not show her own answer under his name.
    @Test
    fun aDeclinedBookingNotifiesOnlyTheBooker() = twoNodes { alice, bob ->
        val slot = (nowMillis() / 3_600_000L + 30) * 3_600_000L
        // This job is never posted; bookJobSlot sends Bob's booking for it straight to Alice.
        val job = JobPost(JOB_EMPLOYEE, "Kuchař", slots = listOf(slot), postId = randomId())
        bob.state.bookJobSlot(alice.state.myNodeId, job, slot, "Kuchař?").join()
        until { alice.state.loadMeetings().any { it.status == MeetingStatus.Pending } }
        val decline = getString(Res.string.job_reject_action)
        // The expected answer text is the job title, a dash, then formatDate and formatLocalClock
        // of the slot.
        val answer = "Kuchař — ${formatDate(slot)} ${formatLocalClock(slot)}"
        runComposeUiTest {
            setContent { WorkScreen(alice.state, sub = 2) }
            waitUntil(timeoutMillis = 30_000) { onAllNodesWithText(decline).fetchSemanticsNodes().isNotEmpty() }
            onNodeWithText(decline).performClick()
            waitForIdle()
        }
        // Bob's notification stack is checked only once his conversation's last message is Alice's
        // answer.
        until { bob.state.conversations.value.any { it.last?.text == answer } }
        runComposeUiTest {
            setContent { NotificationStack(bob.state, {}, {}) }
            waitUntil(timeoutMillis = 10_000) { onAllNodesWithText(answer).fetchSemanticsNodes().isNotEmpty() }
        }
        // Alice's stack still holds Bob's unread booking, but it must not list her own answer
        // under his name.
        runComposeUiTest {
            setContent { NotificationStack(alice.state, {}, {}) }
            waitForIdle()
            onNodeWithText(answer).assertDoesNotExist()
        }
    }

    // Slots added to the own open job detail ("Add slots" → Save) are listed there at once.
    @Test
    fun slotsAddedFromTheOpenJobDetailAreListedInIt() = withNodes(1) { (n), _ ->
        val state = n.state
        state.boot()
        state.ready.first { it }
        state.sendPublic("Kuchař", job = JobPost(JOB_EMPLOYEE, "Kuchař", postId = randomId())).join()
        val zone = ZoneId.systemDefault()
        // Tomorrow at 09:00 in the system zone, as epoch millis. This is the slot the test expects
        // from picking jobSlotDay1 and jobSlot09:00 below.
        val nine = LocalDate.now(zone).plusDays(1).atTime(9, 0).atZone(zone).toInstant().toEpochMilli()
        val addSlots = getString(Res.string.job_slots_add)
        runComposeUiTest {
            setContent { WorkScreen(state) }
            waitUntil(timeoutMillis = 30_000) { onAllNodesWithText("Kuchař").fetchSemanticsNodes().isNotEmpty() }
            onAllNodesWithText("Kuchař").onFirst().performClick()
            // The slot picker opens from the job detail; the day, the hour and Save are then
            // clicked through their tags.
            onNodeWithText(addSlots).performClick()
            onNodeWithTag("jobSlotDay1").performClick()
            onNodeWithTag("jobSlot09:00").performClick()
            onNodeWithTag("jobSlotsSave").performClick()
            // The detail must list the new slot's local clock without being closed and reopened.
            waitUntil(timeoutMillis = 30_000) { onAllNodesWithText(formatLocalClock(nine)).fetchSemanticsNodes().isNotEmpty() }
        }
    }

    @Test
    fun aSeekersCardOpensFromTheJobDetailAsAStaffCard() = twoNodes { alice, bob ->
        val card = WorkerCard(firstName = "Alice", lastName = "Nováková", position = "Kuchařka", skills = "těstoviny")
        // A seeker post that carries a worker card, which Bob's detail view is expected to show in
        // its author row.
        alice.state.sendPublic("Hledám práci", job = JobPost(JOB_SEEKER, "Hledám práci", card = card, postId = randomId())).join()
        bob.state.setTabHidden(Tab.Work.name, false).join()
        // Bob's shell is composed only after he holds Alice's displayable profile and a post with
        // a card.
        until { bob.state.profiles.value[alice.state.myNodeId].isDisplayable && bob.state.publicPosts.value.any { it.job?.card != null } }
        val workLabel = getString(Tab.Work.label)
        runComposeUiTest {
            setContent { PSiprApp(bob.state, windowBorder = false) }
            passGates()
            onNodeWithTag("tabBar").performScrollToNode(hasText(workLabel))
            onNodeWithText(workLabel).performClick()
            onAllNodesWithText("Hledám práci").onFirst().performClick()
            // The author row of the detail shows the seeker's card; it opens as a staff card.
            onAllNodesWithText("Alice Nováková").onLast().performClick()
            waitForIdle()
            // The nav_Staff tag marks the staff card screen. The card's skills text must show in
            // it.
            onNodeWithTag("nav_Staff").assertExists()
            onAllNodesWithText("těstoviny", substring = true).onFirst().assertExists()
        }
    }

    @Test
    fun aJobLinkOpensTheWorkTabWithTheJobsDetail() = withNodes(1) { (n), _ ->
        val state = n.state
        state.boot()
        state.ready.first { it }
        state.setTabHidden(Tab.Work.name, false).join()
        state.sendPublic("Hlídání psů", job = JobPost(JOB_PROVIDER, "Hlídání psů", postId = randomId())).join()
        // Waits for the post to be listed and takes the single one carrying a job; its publicUuid
        // is the link's target.
        val post = state.publicPosts.first { posts -> posts.any { it.job != null } }.single { it.job != null }
        val slotsTitle = getString(Res.string.job_slots_title)
        runComposeUiTest {
            setContent { PSiprApp(state, windowBorder = false) }
            passGates()
            // Setting the deep-link value while the shell runs is what triggers the navigation.
            DeepLinks.openJob.value = post.publicUuid
            // The slots heading shows that the job detail is open. The page tag then confirms it
            // opened inside the Work tab.
            waitUntil(timeoutMillis = 30_000) { onAllNodesWithText(slotsTitle).fetchSemanticsNodes().isNotEmpty() }
            onNodeWithTag("page_${Tab.Work.name}").assertExists()
            onAllNodesWithText("Hlídání psů").onFirst().assertExists()
        }
        // After the run the link value must be back to null, so it is consumed once opened.
        assertNull(DeepLinks.openJob.value)
    }
}
