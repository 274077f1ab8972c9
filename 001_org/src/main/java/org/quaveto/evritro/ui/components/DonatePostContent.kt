/*
 * Draws a donation post as one row: the 32 dp app icon, an 8 dp gap, then a column with a bold
 * amber "Donation" heading above the post text in the body colour. The caller supplies the text,
 * and it is shown unchanged.
 */
package org.quaveto.evritro.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.jetbrains.compose.resources.painterResource
import org.jetbrains.compose.ui.tooling.preview.Preview
import org.quaveto.evritro.ui.amber
import org.quaveto.evritro.ui.preview.PsPreview
import org.quaveto.evritro.ui.theme.PsColors
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.app_icon

/**
 * Does not call isDonatePost itself, so deciding that a post is a donation is left to the caller.
 */
@Composable
fun DonatePostContent(text: String) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // A null content description makes accessibility services skip the icon, leaving the
        // heading to convey meaning.
        Image(
            painter = painterResource(Res.drawable.app_icon),
            contentDescription = null,
            modifier = Modifier.size(32.dp)
        )
        Spacer(Modifier.width(8.dp))
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = "Donation",
                color = amber,
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold
            )
            // Only the colour is set here, so the body text keeps the theme's default size and
            // weight.
            Text(
                text = text,
                color = PsColors.textBody,
            )
        }
    }
}

@Preview
@Composable
private fun DonatePostContentPreview() {
    // PsPreview wraps the sample so it renders inside the app's preview setup.
    PsPreview { DonatePostContent("I've just supported development of EvriTro.") }
}
