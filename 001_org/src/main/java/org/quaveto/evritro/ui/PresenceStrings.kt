/*
 * Provides suspending lookups of localized presence texts: titles and notification texts for the
 * online and incognito states, plus a quit label. Each call goes through Compose Resources
 * getString, so the text follows the locale at call time, and each must run inside a coroutine.
 */
package org.quaveto.evritro.ui

import org.jetbrains.compose.resources.getString
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.exit_prompt_quit
import evritro.shared.generated.resources.notif_presence_incognito
import evritro.shared.generated.resources.notif_presence_online
import evritro.shared.generated.resources.status_incognito
import evritro.shared.generated.resources.status_online

// --- Traductions localisees des libelles de presence -----------------------
// Ces fonctions resolvent les libelles localises a l'appel.

internal suspend fun presenceOnlineTitle(): String =
    getString(Res.string.status_online)

internal suspend fun presenceIncognitoTitle(): String =
    getString(Res.string.status_incognito)

internal suspend fun presenceOnlineText(): String =
    getString(Res.string.notif_presence_online)

internal suspend fun presenceIncognitoText(): String =
    getString(Res.string.notif_presence_incognito)

/**
 * Takes its text from the exit prompt's quit string, not from a presence-specific one.
 */
internal suspend fun presenceQuitAction(): String =
    getString(Res.string.exit_prompt_quit)
