/*
 * Shows a full-screen amber offer inside a Compose Dialog, with a close button, a globe icon, a
 * title, body text, a buy button and a "later" text button. Web3OfferDialog wraps Web3OfferContent
 * and passes one onDismiss through to it. Every way out ends in that callback: the dialog's own
 * dismiss request, the close icon, the later text, and the buy button after it opens the site. The
 * caller therefore owns the visibility state and must hide the dialog when onDismiss fires.
 */
package org.quaveto.evritro.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.Language
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import org.jetbrains.compose.resources.stringResource
import org.jetbrains.compose.ui.tooling.preview.Preview
import org.quaveto.evritro.core.openWeb3Buy
import org.quaveto.evritro.ui.amber
import org.quaveto.evritro.ui.preview.PsPreview
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.web3_offer_buy
import evritro.shared.generated.resources.web3_offer_text
import evritro.shared.generated.resources.web3_offer_title
import evritro.shared.generated.resources.subs_later

/**
 * The dialog never hides itself, so the caller should compose it only while its own flag is set
 * and clear that flag in onDismiss.
 */
@Composable
fun Web3OfferDialog(onDismiss: () -> Unit) {
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            usePlatformDefaultWidth = false,
        ),
    ) {
        Web3OfferContent(onDismiss = onDismiss)
    }
}

@Composable
fun Web3OfferContent(onDismiss: () -> Unit) {
    // Remembered so the same source survives recomposition, and combined with indication = null
    // below so the backdrop shows no press feedback at all.
    val noRippleClick = remember {
        MutableInteractionSource()
    }
    // Remembered so clickable gets the same no-op lambda instance on every recomposition.
    val stopPropagation = remember { {} }
    return Box(
        modifier = Modifier
            .fillMaxSize()
            .background(amber)
            // swallows clicks on the backdrop without a ripple
            .clickable(
                interactionSource = noRippleClick,
                indication = null,
                onClick = stopPropagation
            ),
        contentAlignment = Alignment.TopStart
    ) {
        // Aligned to TopEnd individually, overriding the Box's TopStart default for this child
        // only.
        IconButton(
            onClick = onDismiss,
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(8.dp)
        ) {
            Icon(
                imageVector = Icons.Rounded.Close,
                contentDescription = "Close",
                modifier = Modifier.size(24.dp),
                tint = Color.Black
            )
        }

        Column(
            modifier = Modifier
                .align(Alignment.Center)
                .padding(32.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // A null description marks this icon as decorative for accessibility services, unlike
            // the labelled close icon.
            Icon(
                imageVector = Icons.Rounded.Language,
                contentDescription = null,
                modifier = Modifier.size(64.dp),
                tint = Color.Black
            )

            Spacer(modifier = Modifier.height(16.dp))

            Text(
                text = stringResource(Res.string.web3_offer_title),
                color = Color.Black,
                fontSize = 24.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
            )

            Spacer(modifier = Modifier.height(16.dp))

            Text(
                text = stringResource(Res.string.web3_offer_text),
                color = Color.Black,
                fontSize = 16.sp,
                textAlign = TextAlign.Center,
            )

            Spacer(modifier = Modifier.height(28.dp))

            // Keyed on onDismiss so that a new callback from the caller rebuilds the lambda and a
            // stale one is never invoked. It opens the purchase site first and then dismisses, so
            // the offer is already gone when the user comes back.
            val openWebSite = remember(onDismiss) {
                {
                    openWeb3Buy("http://www.web3dns.org")
                    onDismiss()
                }
            }

            // Clip comes before background and clickable so both the fill and the ripple follow
            // the 24dp rounded shape, and padding comes after clickable so the padded area is part
            // of the tap target.
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(24.dp))
                    .background(Color.Black)
                    .clickable(onClick = openWebSite)
                    .padding(horizontal = 32.dp, vertical = 14.dp),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = stringResource(Res.string.web3_offer_buy),
                    color = amber,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                )
            }

            Spacer(modifier = Modifier.height(14.dp))

            // Uses the same modifier order as the buy button, giving a rounded ripple and a tap
            // area enlarged by the padding. Tapping it only dismisses.
            Text(
                text = stringResource(Res.string.subs_later),
                color = Color.Black,
                modifier = Modifier
                    .clip(RoundedCornerShape(24.dp))
                    .clickable(onClick = onDismiss)
                    .padding(horizontal = 24.dp, vertical = 10.dp),
                fontWeight = FontWeight.Bold
            )
        }
    }
}

/**
 * Renders the content without the Dialog wrapper, inside PsPreview and with a no-op dismiss, so it
 * can be drawn in a preview.
 */
@Composable
@Preview
private fun Web3OfferDialogPreview() = PsPreview {
    Web3OfferContent(onDismiss = {})
}
