/*
 * Shows a Compose tab listing movie posts and lets the user search movies by text. Public movie
 * posts are reloaded each time the wall emits. They are merged with followed and own private
 * posts, then filtered by spam, author visibility and a matching link, and sorted newest first.
 * Typing at least three characters runs a delayed prehraj.to search. Its hits are turned into
 * ChatMsg rows and placed above the local posts whose text contains the query. Author profiles for
 * public and followed posts are primed in the cache whenever those lists change.
 */
package org.quaveto.evritro.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.backhandler.BackHandler
import kotlinx.coroutines.delay
import org.jetbrains.compose.resources.stringResource
import org.quaveto.evritro.core.ChatMsg
import org.quaveto.evritro.core.PrehrajTo
import org.quaveto.evritro.core.PrehrajToHit
import org.quaveto.evritro.core.firstUrl
import org.quaveto.evritro.core.isDisplayable
import org.quaveto.evritro.ui.components.EmptyListIcon
import org.quaveto.evritro.ui.components.FilterBar
import org.quaveto.evritro.ui.components.TabRefreshBox
import org.quaveto.evritro.ui.components.framedPanel
import org.quaveto.evritro.ui.theme.PsColors
import org.quaveto.evritro.vm.AppState
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.movies_search_hint
import evritro.shared.generated.resources.unknown_user

@Composable
fun MoviesSubtab(
    state: AppState,
    onOpen: (String) -> Unit,
) {
    // Reaktivně: jakmile AppState nahraje/zpřístupní soukromé příspěvky.
    val followedPrivate by state.followedPrivatePosts.collectAsState()
    val myPrivate by state.myPrivateTimeline.collectAsState()
    val profilesForSearch by state.profiles.collectAsState()
    val unknown = stringResource(Res.string.unknown_user)

    // Při vstupu a s každou změnou zdi: veřejné příspěvky s filmy.
    val publicHistoryState = remember { mutableStateOf<List<ChatMsg>>(emptyList()) }
    // The state object itself is kept in publicHistoryState so the same holder can be passed to
    // each row, while publicHistory is the delegated view used here.
    var publicHistory by publicHistoryState
    val wall by state.publicPosts.collectAsState()
    // The effect restarts on every new wall value and reloads through publicMoviePosts instead of
    // filtering wall directly.
    LaunchedEffect(wall) {
        publicHistory = state.publicMoviePosts()
    }
    val scope = rememberCoroutineScope()
    val spamHidden by state.spamHidden.collectAsState()
    val tipViewer by state.superPromo.collectAsState()

    // Načti do cache profily autorů veřejných a sledovaných příspěvků.
    LaunchedEffect(publicHistory, followedPrivate) {
        // Authors are deduplicated before priming, so three posts from two authors prime two ids.
        state.primeCachedProfiles((publicHistory + followedPrivate).map { it.from }.distinct())
    }
    // Filmy: bez spamu, jen zobrazitelní autoři (není-li tipViewer nebo jde o mě),
    // s odkazem na prehraj.to, bez duplicit, nejnovější nahoře.
    val moviePosts = remember(
        publicHistory, followedPrivate, myPrivate,
        spamHidden, tipViewer, profilesForSearch,
    ) {
        (publicHistory + followedPrivate + myPrivate)
            .filterNot { it.from in spamHidden }
            .filter { tipViewer || state.isMe(it.from) || profilesForSearch[it.from].isDisplayable }
            .filter { p -> firstUrl(p.text)?.let(PrehrajTo::matches) == true }
            .distinctBy { it.publicUuid }
            .sortedByDescending { it.ts }
    }

    // Filtr: rychlé hledání v našich příspěvcích + dotaz na prehraj.to; zpět filtr vymaže.
    var q by rememberSavedFilter("public.movies")
    // The handler is enabled only while a query exists, so with an empty filter the back press
    // goes on to the next handler.
    BackHandler(q.isNotEmpty()) { q = "" }
    // Výsledky prehraj.to pro dotaz (po prodlevě a jen od 3 znaků).
    var searchHits by remember { mutableStateOf<List<PrehrajToHit>>(emptyList()) }
    var searching by remember { mutableStateOf(false) }
    // Each change of q cancels the running effect, so the delay works as a debounce: typing "mat"
    // and then "matr" within 600 ms cancels the first search before it starts. Queries shorter
    // than three characters after trimming clear the hits at once, with no delay.
    LaunchedEffect(q) {
        val query = q.trim()
        if (query.length < 3) {
            searchHits = emptyList()
            return@LaunchedEffect
        }
        // prodleva proti letu na server kvůli každému stisku klávesy
        delay(600)
        searching = true
        val raw = runCatching { PrehrajTo.search(query) }
        raw.onFailure { println("filmy: hledání '$query' selhalo: $it") }
        // A failed search leaves an empty hit list, so only the local matches stay visible.
        searchHits = raw.getOrDefault(emptyList())
        println("filmy: hledání '$query' -> ${searchHits.size} výsledků")
        searching = false
    }
    // Výsledky hledání převedené na virtuální příspěvky.
    val searchPosts = remember(searchHits) {
        searchHits.map {
            // Each hit becomes a message whose text is the title, then the URL on the next line,
            // so it can use the same row rendering as real posts. Its first argument is built from
            // the URL, so distinct URLs give distinct values.
            ChatMsg("prehraj-search:${it.url}", "prehraj.to", "${it.title}\n${it.url}", ts = 0L)
        }
    }

    Column(Modifier.fillMaxSize().background(PsColors.frame)) {
        // Refreshing syncs first and then reloads publicHistory directly, without waiting for the
        // wall effect.
        TabRefreshBox(
            state,
            Modifier.weight(1f).fillMaxWidth().framedPanel(),
            onRefresh = {
                state.syncPublicNow()
                publicHistory = state.publicMoviePosts()
            },
        ) {
        Column(Modifier.fillMaxSize()) {
            FilterBar(q, stringResource(Res.string.movies_search_hint), { q = it })
            // Výsledky prehraj.to ode-shora (virtuální pruhy), vlastní filmy za nimi.
            val qq = q.trim()
            // The query " ab " trims to "ab", which is too short, so the plain list is shown. With
            // "abc", the search rows come first, followed by local posts containing "abc" in any
            // case; a null text counts as empty.
            val all = if (qq.length < 3) moviePosts else searchPosts + moviePosts.filter {
                (it.text ?: "").contains(qq, ignoreCase = true)
            }
            // The empty icon is skipped while a search is running, so an empty list shows instead
            // of the icon until hits arrive.
            if (all.isEmpty() && !searching) {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    EmptyListIcon()
                }
            } else {
                val listState = rememberSavedListState("public.movies")
                LazyColumn(
                    state = listState,
                    modifier = Modifier.fillMaxSize().touchDragScroll(listState),
                ) {
                    // Rows are keyed by publicUuid so their state follows the post rather than its
                    // position; moviePosts is already deduplicated on that field.
                    items(all.size, key = { all[it].publicUuid }) { i ->
                        MoviesSubtabItem(all, onOpen, profilesForSearch, unknown, state, scope, publicHistoryState)(this, i)
                    }
                }
            }
        }
        }
    }
}
