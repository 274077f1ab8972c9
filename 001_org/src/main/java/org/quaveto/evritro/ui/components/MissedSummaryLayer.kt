package org.quaveto.evritro.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeoutOrNull
import org.quaveto.evritro.core.AppForeground
import org.quaveto.evritro.core.Behavior
import org.quaveto.evritro.core.nowMillis
import org.quaveto.evritro.core.topBehavior
import org.quaveto.evritro.vm.AppState

/** Jak dlouho čekat na souhrn při resume; po vypršení se souhrn
 *  nezobrazí a čeká se na další resume. */
private const val SUMMARY_WAIT_MS = 8_000L

/** Shows the missed summary dialog once local data is loaded.
 *  Waits for the summary to become ready, at most one attempt per resume,
 *  and marks it as shown only when the wait did not time out. */
@Composable fun MissedSummaryLayer(
    state: AppState, visible: Boolean,
    onOpen: (MissedKind, MissedItem) -> Unit,
    onShowingChange: (Boolean) -> Unit = {}, render: Boolean = true
) {
    val sections by state.missedSummary.collectAsState()
    val loaded by state.localLoaded.collectAsState()
    val myp by state.profiles.collectAsState()
    val beh by state.behavior.collectAsState()
    val fav by state.favorites.collectAsState()
    val out by state.interestsOut.collectAsState()
    val now = nowMillis()
    // A hero is offered only when Browse is the top behavior.
    val hero = if (beh.topBehavior(now) == Behavior.Browse)
        // Whole days of nowMillis() at 86,400,000 ms each, e.g. 172,800,000 gives 2.
        pickMissedHero(fav + out, myp, now / 86_400_000L) else null
    val enabled by state.missedSummaryEnabled.collectAsState()
    /* sekce právě zobrazeného souhrnu; null = dialog zavřen */
    var shown by remember { mutableStateOf(null as List<MissedSection>?) }
    val resumed by AppForeground.resumed.collectAsState()
    var attemptedForResume by remember { mutableStateOf<Int?>(null) }
    LaunchedEffect(resumed, loaded, enabled, visible) {
        if (!state.missedSummaryShown && loaded && enabled && visible) {
            /* pro daný resume se pokusit jen JEDNOU */
            if (attemptedForResume == null || attemptedForResume != resumed) {
                // Recorded before waiting, so a relaunch caused by a key change, even one that
                // cancels this wait, never retries the same resume.
                attemptedForResume = resumed
                println("missed: čekám na souhrn (resume=$resumed, timeout=${SUMMARY_WAIT_MS}ms)")
                /* počkat na missedSummaryReady, pak vzít missedSummary; null = timeout */
                val computed: List<MissedSection>? =
                    withTimeoutOrNull(SUMMARY_WAIT_MS) {
                // Suspends until the ready flag is true, then reads the summary, so a value from
                // before readiness is never taken.
                state.missedSummaryReady.first { it }
                state.missedSummary.value
            }
                println("missed: výsledek computed=${computed?.size} (null = vypršel timeout)")
                /* Souhrn zobrazit JEN když není prázdný. */
                shown = computed?.takeIf { it.isNotEmpty() }
                /* Označit jako zobrazené JEN při úspěchu. Při timeoutu se
                   missedSummaryShown nenastaví, takže další resume zkusí znovu. */
                if (computed != null) state.missedSummaryShown = true
            } else {
                println("missed: přeskočeno, resume=$resumed už zkoušen")
            }
        } else {
            println("missed: přeskočeno shown=${state.missedSummaryShown} localLoaded=$loaded enabled=$enabled visible=$visible")
        }
    }
    /* hlásit, zda je dialog zobrazen */
    SideEffect { onShowingChange(shown != null) }
    // Returns only after SideEffect is registered, so a closed dialog still reports false.
    val secs = shown ?: return
    // The hero item takes the newest timestamp of the shown sections.
    val newest = secs.newestTs()
    // With render off, the summary stays marked shown and onShowingChange still gets true, but no
    // dialog is drawn.
    if (!render) return
    MissedSummaryDialog(
        secs,
        { kind, item -> shown = null; onOpen(kind, item) },
        { shown = null },
        /* hero se otevírá jako nový uživatel */
        hero, { h ->
            shown = null
            onOpen(
                MissedKind.NewUsers,
                MissedItem(h.peer, name = h.name, photo = h.photo, detail = "", ts = newest)
            )
        }, false)
}
