/*
 * Renders one row of a lazy taxi feed from a list of (post, distance) pairs, taking profiles, the
 * current time, nearby peers and the map-selected post from Compose state holders given at
 * construction. Reading each holder's value during composition makes the row recompose when that
 * holder changes. An invocation looks up the post at the index, derives whether its ride has
 * expired, resolves the pickup address, and builds the texts for time, status and action. It then
 * passes these, with callback objects remembered per post, to TaxiRequestRow and follows it with a
 * divider.
 */
package org.quaveto.evritro.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import org.jetbrains.compose.resources.stringResource
import org.quaveto.evritro.core.ChatMsg
import org.quaveto.evritro.core.formatLocalClock
import org.quaveto.evritro.core.Profile
import org.quaveto.evritro.core.getAvatarBytes
import org.quaveto.evritro.p2p.NearbyUser
import org.quaveto.evritro.ui.components.rememberAddressWithCity
import org.quaveto.evritro.ui.components.TaxiRequestRow
import org.quaveto.evritro.ui.theme.PsColors
import org.quaveto.evritro.vm.AppState
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.taxi_cancelled
import evritro.shared.generated.resources.taxi_cancelled_no_driver
import evritro.shared.generated.resources.taxi_reask

internal class TaxiScreenItemRow(
    private val posts: List<Pair<ChatMsg, Double?>>,
    private val state: AppState,
    private val profilesDelegate: State<Map<String, Profile>>,
    private val nowDelegate: State<Long>,
    private val nearbyDelegate: State<List<NearbyUser>>,
    private val mapPostDelegate: MutableState<ChatMsg?>,
) {
    /** Renders the taxi post at [index] followed by an inset divider; posts without a ride render nothing. */
    @Composable
    operator fun invoke(
        it: LazyItemScope,
        index: Int,
    ) {
        // The distance can be null, and it is passed unchanged as distanceKm.
        val (post, km) = posts[index]
        val ride = post.taxi
        if (ride != null) {
            val author = profilesDelegate.value[post.from]
            val mine = state.isMe(post.from)
            // A ride counts as expired 30 minutes after its time unless an offer was accepted.
            val expired =
                ride.at + 1_800_000L < nowDelegate.value && !state.taxiOfferAccepted(post.publicUuid)
            val avatar = author?.getAvatarBytes()
            val forAddr = ride.from
            val forLat = ride.lat
            val forLng = ride.lng
            // Uses the geohash announced by a nearby peer whose nodeId equals the post's author,
            // and is null when the author is not among nearby users.
            val forGeohash =
                nearbyDelegate.value.firstOrNull { p -> p.announce.nodeId == post.from }?.announce?.loc?.geohash
            val resolvedFrom =
                rememberAddressWithCity(forAddr, forLat, forLng, forGeohash)
            val toAddr = ride.to

            val time =
                when {
                    expired -> {
                        formatLocalClock(ride.at) + " · " + stringResource(Res.string.taxi_cancelled_no_driver)
                    }

                    else -> formatLocalClock(ride.at)
                }
            val rating = ride.rating
            val statusText =
                when {
                    expired -> stringResource(Res.string.taxi_cancelled)

                    else -> null
                }
            val actionLabel =
                when {
                    expired && mine -> stringResource(Res.string.taxi_reask)

                    else -> null
                }

            // Keyed on state and post so the same callback instance is reused across
            // recompositions and rebuilt only when the post changes.
            val arg = remember(state, post) {
                WithdrawPost(
                    state = state,
                    post = post
                )
            }

            // Keyed only on post, so the mapPostDelegate captured when this post first composed
            // keeps being used.
            val arg_0 = remember(post) {
                SetMapPost(
                    post = post,
                    mapPost = mapPostDelegate
                )
            }

            val arg_1 = remember(state, post) {
                ReaskRequest(
                    state = state,
                    post = post
                )
            }

            TaxiRequestRow(
                photo = avatar,
                from = resolvedFrom,
                to = toAddr,
                timeText = time,
                distanceKm = km,
                mine = mine,
                onDelete = arg,
                onClick = arg_0,
                badge = statusText,
                cancelled = expired,
                rating = rating,
                action = actionLabel,
                onAction = arg_1,
            )
            HorizontalDivider(
                modifier = Modifier.padding(start = 82.dp),
                color = PsColors.surfaceDark,
            )
        }
    }
}
