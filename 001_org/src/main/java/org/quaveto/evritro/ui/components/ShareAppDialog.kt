package org.quaveto.evritro.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import io.github.alexzhirkevich.qrose.rememberQrCodePainter
import org.jetbrains.compose.resources.stringResource
import org.quaveto.evritro.core.DeepLinks
import org.quaveto.evritro.core.shareText
import org.quaveto.evritro.ui.decodeImage
import org.quaveto.evritro.ui.theme.PsColors
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.close
import evritro.shared.generated.resources.movies_share
import evritro.shared.generated.resources.ok

/**
 * Shares the app: the QR code and link of the app (carrying the own [referralCode] when there is
 * one) and, until a referrer is known, a field that takes the code of whoever recommended the app
 * and hands it to [onActivateReferral]. With [inviteText] the dialog shares that text instead (a
 * business invite, titled [inName] with [avatar]).
 */
@Composable
fun ShareAppDialog(
    onDismiss: () -> Unit,
    referralCode: String? = null,
    onActivateReferral: ((String) -> Unit)? = null,
    referredBy: String? = null,
    inviteText: String? = null,
    inName: String? = null,
    avatar: ByteArray? = null,
) {
    // ?ref= is what referralCodeFromWebLink reads back from a link on this host.
    val link = inviteText ?: referralCode?.let { "${DeepLinks.REFERRAL_WEB_HOST_PREFIX}/?ref=$it" }
        ?: DeepLinks.REFERRAL_WEB_HOST_PREFIX
    ShareLinkDialog(onDismiss, link, inName, avatar) {
        if (onActivateReferral == null) return@ShareLinkDialog
        Spacer(Modifier.height(16.dp))
        if (referredBy != null) {
            Text("ref: $referredBy", color = Color.Gray, fontSize = 13.sp)
        } else {
            var code by remember { mutableStateOf("") }
            Row(verticalAlignment = Alignment.CenterVertically) {
                OutlinedTextField(code, { code = it }, Modifier.weight(1f), singleLine = true, placeholder = { Text("ref") })
                Spacer(Modifier.width(8.dp))
                // A blank code activates nothing.
                Button(onClick = { code.trim().takeIf { it.isNotEmpty() }?.let(onActivateReferral) }) {
                    Text(stringResource(Res.string.ok))
                }
            }
        }
    }
}

/** Shares the web link of a profile ([shareLink]), titled with the profile's name and photo. */
@Composable
fun ShareAppDialog(onClose: () -> Unit, shareLink: String, title: String, avatarBytes: ByteArray?) =
    ShareLinkDialog(onClose, shareLink, title, avatarBytes) {}

/** The dialog body the shapes above share: photo and title, the QR of [link], the link and the buttons. */
@Composable
private fun ShareLinkDialog(
    onDismiss: () -> Unit,
    link: String,
    title: String?,
    avatar: ByteArray?,
    extra: @Composable ColumnScope.() -> Unit,
) {
    Dialog(onDismissRequest = onDismiss) {
        Column(
            Modifier.clip(RoundedCornerShape(16.dp)).background(PsColors.Bg).padding(20.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            val photo = remember(avatar) { avatar?.let { decodeImage(it) } }
            if (photo != null) {
                Image(photo, null, Modifier.size(64.dp).clip(CircleShape), contentScale = ContentScale.Crop)
                Spacer(Modifier.height(8.dp))
            }
            if (!title.isNullOrBlank()) {
                Text(title, color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(12.dp))
            }
            // A white frame around the code lets scanners find its edges.
            Box(Modifier.clip(RoundedCornerShape(12.dp)).background(Color.White).padding(12.dp)) {
                Image(rememberQrCodePainter(link), null, Modifier.size(200.dp))
            }
            Spacer(Modifier.height(12.dp))
            Text(link, color = Color.Gray, fontSize = 12.sp, textAlign = TextAlign.Center)
            extra()
            Spacer(Modifier.height(16.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                TextButton(onClick = onDismiss) { Text(stringResource(Res.string.close)) }
                Button(onClick = { shareText(link) }) { Text(stringResource(Res.string.movies_share)) }
            }
        }
    }
}
