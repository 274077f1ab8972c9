package org.quaveto.evritro.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.quaveto.evritro.ui.theme.PsColors

/**
 * One status line in the chat, on the sender's side, in place of a card the receiver sees
 * (e.g. "worker card sent").
 */
@Composable
fun StatusCard(text: String) {
    Box(Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 2.dp), contentAlignment = Alignment.CenterEnd) {
        Text(
            text,
            color = PsColors.textSecondary,
            fontSize = 13.sp,
            modifier = Modifier
                .clip(RoundedCornerShape(10.dp))
                .background(PsColors.surfaceDark)
                .padding(horizontal = 12.dp, vertical = 8.dp),
        )
    }
}
