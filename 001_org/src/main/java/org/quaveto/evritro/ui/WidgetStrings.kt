/*
 * Loads localized widget strings through the Compose resources getString call, so each function
 * suspends and must run in a coroutine. Callers get plain strings, and no state is kept between
 * calls.
 */
package org.quaveto.evritro.ui

import org.jetbrains.compose.resources.getString
import org.quaveto.evritro.core.ChatMsg
import org.quaveto.evritro.ui.components.MissedKind
import org.quaveto.evritro.ui.components.previewLabels
import org.quaveto.evritro.ui.components.previewText
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.me_suffix
import evritro.shared.generated.resources.missed_title
import evritro.shared.generated.resources.photo_message
import evritro.shared.generated.resources.tab_interests
import evritro.shared.generated.resources.tab_messages
import evritro.shared.generated.resources.tab_nearby
import evritro.shared.generated.resources.tab_public
import evritro.shared.generated.resources.tab_visitors
import evritro.shared.generated.resources.widget_global_message

suspend fun widgetGlobalMessageText(): String = getString(Res.string.widget_global_message)

suspend fun widgetMeSuffix(): String = getString(Res.string.me_suffix)

suspend fun widgetMissedTitle(): String = getString(Res.string.missed_title)

/**
 * Builds one label per MissedKind entry by reusing the tab titles. Because the when is exhaustive,
 * adding a kind fails to compile until it gets a branch here.
 */
suspend fun widgetMissedKindLabels(): Map<MissedKind, String> = MissedKind.entries.associateWith { kind ->
    getString(
        when (kind) {
            MissedKind.Messages -> Res.string.tab_messages
            MissedKind.Timeline -> Res.string.tab_public
            MissedKind.NewUsers -> Res.string.tab_nearby
            MissedKind.Hearts -> Res.string.tab_interests
            MissedKind.Visitors -> Res.string.tab_visitors
        },
    )
}

/**
 * Keeps only the first line of the shared preview text. If that line is blank, or there is no
 * line, the photo-message string is shown instead.
 */
suspend fun widgetMsgPreview(msg: ChatMsg): String =
    previewText(msg, previewLabels()).lineSequence().firstOrNull()
        ?.takeIf { it.isNotBlank() }
        ?: getString(Res.string.photo_message)
