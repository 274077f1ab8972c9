/*
 * Lists the album sub-tabs as SegmentTab entries, each pairing a rounded icon with its label
 * string resource: public, then private, then received.
 */
package org.quaveto.evritro.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Inbox
import androidx.compose.material.icons.rounded.Lock
import androidx.compose.material.icons.rounded.Public
import org.quaveto.evritro.ui.components.SegmentTab
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.album_private
import evritro.shared.generated.resources.album_public
import evritro.shared.generated.resources.album_received

val albumsSubTabs = listOf(
    SegmentTab(Icons.Rounded.Public, Res.string.album_public),
    SegmentTab(Icons.Rounded.Lock, Res.string.album_private),
    SegmentTab(Icons.Rounded.Inbox, Res.string.album_received)
)
