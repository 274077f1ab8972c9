/*
 * IDE preview of the help PDF view, drawn at a fixed 400 by 500 dp inside the shared preview
 * wrapper.
 */
package org.quaveto.evritro.ui

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import org.jetbrains.compose.ui.tooling.preview.Preview
import org.quaveto.evritro.ui.preview.PsPreview

@Preview
@Composable
private fun HelpPdfViewPreview() {
    PsPreview {
        HelpPdfView(Modifier.size(400.dp, 500.dp))
    }
}
