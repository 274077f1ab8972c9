/*
 * A section's kind, the items it shows, and its item count before truncation.
 */
package org.quaveto.evritro.ui.components

data class MissedSection(
    val kind: MissedKind,
    val items: List<MissedItem>,
    val total: Int,
)
