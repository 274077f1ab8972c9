/*
 * Renders one row of a movies list inside a lazy list: an author header, an optional first line of
 * text, and a link preview card with action buttons laid over it. MoviesSubtabItem holds the whole
 * list and its callbacks, and the lazy list calls it once per index. Posts whose sender is
 * "prehraj.to" are treated as external search hits. They get no profile, no timestamp, no row
 * click and no text line, and they show pin and share buttons. The user's own posts show a delete
 * button instead. Button callbacks are small classes implementing () -> Unit. The pin and delete
 * callbacks are handed the coroutine scope, the AppState and the shared publicHistory state.
 */
package org.quaveto.evritro.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material.icons.rounded.PushPin
import androidx.compose.material.icons.rounded.Share
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import kotlinx.coroutines.CoroutineScope

import org.jetbrains.compose.resources.stringResource
import org.quaveto.evritro.core.ChatMsg
import org.quaveto.evritro.core.Profile
import org.quaveto.evritro.core.avatarBytes
import org.quaveto.evritro.core.firstUrl
import org.quaveto.evritro.core.formatLocalDateTime
import org.quaveto.evritro.core.shareText
import org.quaveto.evritro.core.shareTextSupported
import org.quaveto.evritro.ui.components.Avatar
import org.quaveto.evritro.ui.components.LinkPreviewCard
import org.quaveto.evritro.ui.components.textIsJustUrl
import org.quaveto.evritro.ui.theme.PsColors
import org.quaveto.evritro.vm.AppState

import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.movies_pin
import evritro.shared.generated.resources.movies_share
import evritro.shared.generated.resources.post_delete

/**
 * Holds the data for every row, so one instance serves all indices. unknown is the display name
 * used when profiles has no entry for a post's sender.
 */
internal class MoviesSubtabItem(
    private val items: List<ChatMsg>,
    private val onOpen: (String) -> Unit,
    private val profiles: Map<String, Profile>,
    private val unknown: String,
    private val state: AppState,
    private val scope: CoroutineScope,
    private val publicHistory: MutableState<List<ChatMsg>>
) {
    /**
     * itemScope is never read in the body. index must lie within items, or items[index] throws
     * IndexOutOfBoundsException.
     */
    @Suppress("unused")
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        val post = items[index]

        // Search results have no author profile and are not clickable
        val isMoviesExtSearch = post.from == "prehraj.to"

        // clickable comes before padding in the chain, so the tap target covers the padded area as
        // well as the content. Search hits get an empty Modifier and cannot be tapped.
        Column(
            Modifier
                .fillMaxWidth()
                .then(
                    if (isMoviesExtSearch) Modifier else Modifier.clickable(onClick = OpenPostAction(onOpen, post))
                )
                .padding(horizontal = 16.dp, vertical = 10.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // A sender missing from profiles gives null here. The name then falls back to unknown,
            // and the avatar bytes are null.
            val publisher = if (isMoviesExtSearch) null else profiles.get(post.from)

            val publisherName =
                if (isMoviesExtSearch) "prehraj.to" else
                    publisher?.displayName ?: unknown
            val av = publisher?.avatarBytes

            Row(verticalAlignment = Alignment.CenterVertically) {
                // The avatar always receives a click handler, but AvatarClickAction does nothing
                // for search hits.
                Avatar(
                    av, 40.dp, online = false,
                    onClick = AvatarClickAction(
                        isMoviesExtSearch,
                        onOpen,
                        post
                    )
                )

                Spacer(Modifier.width(10.dp))
                // weight(1f) lets the name and time column take the width left after the 40dp
                // avatar and the 10dp spacer.
                Column(Modifier.weight(1f)) {
                    Text(
                        publisherName,
                        color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold
                    )
                    if (!isMoviesExtSearch) {
                        Text(
                            formatLocalDateTime(post.ts),
                            color = PsColors.textSecondary,
                            fontSize = 12.sp
                        )
                    }
                }
            }

            // Only the first line is shown. For example, "Great film\nSeen twice" displays just
            // "Great film". Search hits, blank text and text that is only a URL show no text line
            // at all.
            val m = post.text?.takeIf { !isMoviesExtSearch && !it.isBlank() && !textIsJustUrl(it) }
            if (m != null) {
                Spacer(Modifier.height(6.dp))
                Text(text = m.lines().first(), color = PsColors.textBody)
            }

            // Without a URL in the text there is no card and no buttons, so such a row shows only
            // its header.
            val url = firstUrl(post.text)
            if (url != null) {
                Spacer(Modifier.height(8.dp))
                // The Box stacks the button row on the card's top-right corner rather than below
                // it.
                Box(modifier = Modifier.fillMaxWidth()) {
                    LinkPreviewCard(
                        url = url,
                        modifier = Modifier.fillMaxWidth(),
                    )
                    // The branches are exclusive: search hits get pin and share, the user's own
                    // posts get delete, and all other posts get no buttons.
                    if (isMoviesExtSearch) {
                        Row(
                            modifier = Modifier
                                .align(Alignment.TopEnd)
                                .padding(10.dp),
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.Top
                        ) {
                            MovieActionButton(
                                icon = Icons.Rounded.PushPin,
                                desc = stringResource(Res.string.movies_pin),
                                onClick = PinMovieAction(scope, state, url, publicHistory)
                            )
                            // The share button is added only where the platform reports text
                            // sharing support, so ShareLinkAction is never built otherwise.
                            if (shareTextSupported()) {
                                MovieActionButton(
                                    icon = Icons.Rounded.Share,
                                    desc = stringResource(Res.string.movies_share),
                                    onClick = ShareLinkAction(url)
                                )
                            }
                        }
                    } else if (state.isMe(post.from)) {
                        Row(
                            modifier = Modifier
                                .align(Alignment.TopEnd)
                                .padding(10.dp),
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.Top
                        ) {
                            MovieActionButton(
                                icon = Icons.Rounded.Delete,
                                desc = stringResource(Res.string.post_delete),
                                onClick = DeletePublicPostAction(
                                    scope,
                                    state,
                                    post,
                                    publicHistory
                                )
                            )
                        }
                    }
                }
            }

        }
        // The divider sits outside the clickable, padded Column. It spans the full width, is not
        // part of the tap target, and follows every row, including the last.
        HorizontalDivider(color = PsColors.surfaceDark)
    }
}

/** A tap on a row's avatar opens its author; a prehraj.to search hit has none. */
private class AvatarClickAction(
    private val isMoviesExtSearch: Boolean,
    private val onOpen: (String) -> Unit,
    private val post: ChatMsg,
) : () -> Unit {
    /**
     * Opens the sender's id through the same callback the row click uses.
     */
    override fun invoke() {
        if (!isMoviesExtSearch) onOpen(post.from)
    }
}

/** Shares the movie link as text. */
private class ShareLinkAction(private val url: String) : () -> Unit {
    /**
     * Shares only the URL taken from the post, not the post's other text.
     */
    override fun invoke() = shareText(url)
}
