/*
 * Holds the shared icon sizes, text line limits and MIME type prefixes for the bug report UI.
 */
package org.quaveto.evritro.ui

import androidx.compose.ui.unit.dp

object BugReportConst {
    val ICON_SIZE = 16.dp
    val ICON_BOX = 24.dp
    const val SUBJECT_LINES = 2
    const val PREVIEW_LINES = 3
    /**
     * These are type prefixes, so they match any subtype, such as text/plain.
     */
    const val TEXT_MIME = "text/"
    const val IMAGE_MIME = "image/"
}
