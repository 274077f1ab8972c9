/*
 * Reads six localized string resources and returns them in a map keyed by fixed lowercase
 * identifiers, so callers can look up a chip's label by its identifier. It calls stringResource,
 * so it must run inside composition.
 */
package org.quaveto.evritro.ui.components

import androidx.compose.runtime.Composable
import org.jetbrains.compose.resources.stringResource
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.lf_chat
import evritro.shared.generated.resources.lf_dates
import evritro.shared.generated.resources.lf_friends
import evritro.shared.generated.resources.lf_fun
import evritro.shared.generated.resources.lf_now
import evritro.shared.generated.resources.lf_relationship

/**
 * Localized labels for the "looking for" chips, keyed by their identifiers.
 */
@Composable
fun lookingForLabels(): Map<String, String> {
    val chat = stringResource(Res.string.lf_chat)
    val dates = stringResource(Res.string.lf_dates)
    val friends = stringResource(Res.string.lf_friends)
    // The trailing underscore is needed because fun is a Kotlin keyword and cannot be a plain
    // variable name.
    val fun_ = stringResource(Res.string.lf_fun)
    val relationship = stringResource(Res.string.lf_relationship)
    val now = stringResource(Res.string.lf_now)
    return mapOf(
        "chat" to chat,
        "dates" to dates,
        "friends" to friends,
        "fun" to fun_,
        "relationship" to relationship,
        "now" to now,
    )
}
