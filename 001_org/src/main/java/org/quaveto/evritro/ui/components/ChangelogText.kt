package org.quaveto.evritro.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Release notes as lines in [color]: "#" headings in bold, "-" or "*" items as bullets, blank
 * lines dropped.
 */
@Composable
fun ChangelogText(notes: String, color: Color) {
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        notes.lines().map { it.trim() }.filter { it.isNotEmpty() }.forEach { line ->
            when {
                line.startsWith("#") ->
                    Text(line.trimStart('#').trim(), color = color, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                line.startsWith("- ") || line.startsWith("* ") ->
                    Text("• " + line.drop(2), color = color, fontSize = 14.sp)
                else -> Text(line, color = color, fontSize = 14.sp)
            }
        }
    }
}
