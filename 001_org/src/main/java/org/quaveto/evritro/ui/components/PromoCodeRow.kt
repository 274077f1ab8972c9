/*
 * Shows a promo code entry row that cleans up typed text, asks the user to confirm a warning, and
 * then calls `state.activatePromo` and reports the outcome. `promo`, `busy`, `error` and
 * `showWarn` are shared by the field, the OK button, the warning and `submit`. Pressing the
 * keyboard action or the OK button only sets `showWarn`. Only the warning's confirm button calls
 * `submit`, which sets `busy`, runs the activation and then maps the result to a callback or an
 * error message. The warning appears inline below the row when `warnInline` is true, and in a
 * dialog otherwise.
 */
package org.quaveto.evritro.ui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import org.jetbrains.compose.resources.stringResource
import org.jetbrains.compose.ui.tooling.preview.Preview
import org.quaveto.evritro.ui.amber
import org.quaveto.evritro.ui.chipBg
import org.quaveto.evritro.ui.preview.PsPreview
import org.quaveto.evritro.ui.theme.PsColors
import org.quaveto.evritro.vm.AppState
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.cancel
import evritro.shared.generated.resources.promo_warn_body
import evritro.shared.generated.resources.promo_warn_confirm
import evritro.shared.generated.resources.promo_warn_title
import evritro.shared.generated.resources.subs_promo_checking
import evritro.shared.generated.resources.subs_promo_hint
import evritro.shared.generated.resources.subs_promo_invalid
import evritro.shared.generated.resources.subs_promo_network
import evritro.shared.generated.resources.subs_promo_taken
import java.util.Locale
import kotlinx.coroutines.launch

@Composable
fun PromoCodeRow(
    state: AppState,
    onActivated: () -> Unit = {},
    warnInline: Boolean = true,
) {
    val scope = rememberCoroutineScope()
    var promo by remember { mutableStateOf("") }
    var busy by remember { mutableStateOf(false) }
    // Holds an already resolved message, not a result code. It is cleared on every edit, on
    // confirm and on an OK click.
    var error by remember { mutableStateOf<String?>(null) }
    // Varovani (souhlas) se zobrazi pred odeslanim kodu serveru.
    var showWarn by remember { mutableStateOf(false) }
    val bringIntoView = remember { BringIntoViewRequester() }
    val kb = LocalSoftwareKeyboardController.current
    // Hlasky pro vysledek aktivace.
    val rcInvalid = stringResource(Res.string.subs_promo_invalid)
    val rcTaken = stringResource(Res.string.subs_promo_taken)
    val rcNetwork = stringResource(Res.string.subs_promo_network)
    val rcCheck = stringResource(Res.string.subs_promo_checking)

    // Called only from a warning's confirm action, so `showWarn` is already false when it runs.
    // `busy` disables the field and the OK button until the result arrives.
    fun submit() {
        busy = true
        // The scope comes from `rememberCoroutineScope`, so the activation is cancelled if the row
        // leaves composition.
        scope.launch {
            // Vyjimka pri aktivaci se bere jako chyba site.
            val result = runCatching { state.activatePromo(promo) }
                .onFailure { println("promo: vyjimka: $it") }
                .getOrDefault(AppState.PromoResult.NETWORK)
            // `busy` is reset before the result is handled, so every result makes the field
            // editable again.
            busy = false
            when (result) {
                // On success the text and error are left as they are, and the caller decides what
                // happens next through `onActivated`.
                AppState.PromoResult.OK -> onActivated()
                // Clearing `promo` matters: an empty field shows the error as its placeholder in
                // the danger colour, and the message below the row is not shown.
                AppState.PromoResult.INVALID -> {
                    promo = ""
                    error = rcInvalid
                }
                AppState.PromoResult.TAKEN -> {
                    promo = ""
                    error = rcTaken
                }
                // The code is kept for a retry, so this message appears below the row rather than
                // as the placeholder.
                AppState.PromoResult.NETWORK -> error = rcNetwork
            }
        }
    }

    // In dialog mode the warning is composed here. In inline mode it is composed at the bottom of
    // the column.
    if (showWarn && !warnInline) {
        PromoWarningDialog(
            onDismiss = { showWarn = false },
            onConfirm = { showWarn = false; submit() },
        )
    }
    // Used by every keyboard action. A blank field or an active request only hides the keyboard
    // and does not open the warning.
    val confirm: () -> Unit = {
        if (promo.isNotBlank() && !busy) {
            error = null
            showWarn = true // varovani drive, nez se jde na server
        }
        // Schovat klavesnici; chyba pri skryvani se ignoruje.
        runCatching { kb?.hide() }
    }

    // The requester covers the whole column, so focusing the field scrolls the row and any inline
    // warning into view within a scrollable parent.
    Column(Modifier.bringIntoViewRequester(bringIntoView)) {
        // This is recomputed on each recomposition, so typing or finishing a request immediately
        // changes the button's colour and whether it can be clicked.
        val canSend = promo.isNotBlank() && !busy
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(
                Modifier.weight(1f).clip(RoundedCornerShape(10.dp)).background(chipBg)
                    .padding(horizontal = 12.dp, vertical = 10.dp),
            ) {
                if (promo.isEmpty()) {
                    // The priority is the checking text, then the error, then the hint. `error` is
                    // typed as nullable, which is why `msg!!` is needed, although no branch yields
                    // null.
                    val msg = when { busy -> rcCheck; error != null -> error; else -> stringResource(Res.string.subs_promo_hint) }
                    Text(msg!!, color = if (error != null) PsColors.danger else Color.Gray, fontSize = 14.sp)
                }
                BasicTextField(
                    value = promo,
                    // Velka pismena, sjednocene pomlcky, bez mezer.
                    onValueChange = { s ->
                        promo = normalizePromo(s)
                        error = null
                    },
                    modifier = Modifier.fillMaxWidth().onFocusChanged {
                        // `bringIntoView` suspends, so it needs the remembered scope.
                        if (it.isFocused) scope.launch { bringIntoView.bringIntoView() }
                    },
                    enabled = !busy,
                    textStyle = TextStyle(color = Color.White, fontSize = 14.sp),
                    keyboardOptions = KeyboardOptions(
                        capitalization = KeyboardCapitalization.Characters,
                        autoCorrectEnabled = false,
                        imeAction = ImeAction.Done,
                    ),
                    keyboardActions = KeyboardActions(
                        onDone = { confirm() },
                        onGo = { confirm() },
                        onNext = { confirm() },
                        onSend = { confirm() },
                    ),
                    singleLine = true,
                    cursorBrush = SolidColor(Color.White),
                )
            }
            Spacer(Modifier.width(8.dp))
            // Amber tlacitko jen ve chvili, kdy lze kod odeslat.
            Box(
                Modifier.clip(RoundedCornerShape(10.dp))
                    .background(if (canSend) amber else PsColors.tileBg)
                    .clickable(enabled = canSend) { error = null; showWarn = true }
                    .padding(horizontal = 14.dp, vertical = 10.dp),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    if (busy) "\u2026" else "OK",
                    color = if (canSend) Color.Black else PsColors.textMuted,
                    fontSize = 13.sp, fontWeight = FontWeight.Bold,
                )
            }
        }
        // An error with text still in the field (e.g. NETWORK) is shown under the row.
        val err = error
        // An error is shown here only while text remains. With an empty field the placeholder
        // already shows it, so the message never appears twice.
        if (err != null && promo.isNotEmpty()) {
            Spacer(Modifier.height(6.dp))
            Text(err, color = PsColors.danger, fontSize = 13.sp)
        }
        if (warnInline) {
            // The warning animates in and out as `showWarn` changes. Confirming hides it and
            // starts `submit`.
            AnimatedVisibility(showWarn) {
                Column {
                    Spacer(Modifier.height(10.dp))
                    PromoWarningContent(
                        onDismiss = { showWarn = false },
                        onConfirm = { showWarn = false; submit() },
                    )
                }
            }
        }
    }
}

/** Varovani pred pouzitim kodu zobrazene v dialogu. */
@Composable
private fun PromoWarningDialog(onDismiss: () -> Unit, onConfirm: () -> Unit) {
    // Dismissing the dialog from outside the content calls `onDismiss` and does not send anything.
    Dialog(onDismissRequest = onDismiss) {
        Box(Modifier.hideKeyboardOnTap()) {
            PromoWarningContent(onDismiss, onConfirm)
        }
    }
}

/**
 * The inline mode and the dialog both use this same warning body, so its buttons always close the
 * warning first, before any further action.
 */
@Composable
private fun PromoWarningContent(onDismiss: () -> Unit, onConfirm: () -> Unit) {
    Column(
        Modifier.clip(RoundedCornerShape(20.dp)).background(PsColors.surface).padding(24.dp),
    ) {
        Text(
            stringResource(Res.string.promo_warn_title),
            color = amber,
            fontSize = 19.sp,
            fontWeight = FontWeight.Bold,
        )
        Spacer(Modifier.height(12.dp))
        Text(
            stringResource(Res.string.promo_warn_body),
            color = PsColors.textBody,
            fontSize = 14.sp,
            lineHeight = 20.sp,
        )
        Spacer(Modifier.height(20.dp))
        // Buttons are aligned to the end: cancel on the left, confirm on the right.
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
            Box(
                Modifier.clip(RoundedCornerShape(10.dp))
                    .clickable { onDismiss() }
                    .padding(horizontal = 16.dp, vertical = 10.dp),
            ) {
                Text(stringResource(Res.string.cancel), color = PsColors.textSecondary, fontSize = 14.sp)
            }
            Spacer(Modifier.width(8.dp))
            Box(
                Modifier.clip(RoundedCornerShape(10.dp))
                    .background(amber)
                    .clickable { onConfirm() }
                    .padding(horizontal = 20.dp, vertical = 10.dp),
            ) {
                Text(
                    stringResource(Res.string.promo_warn_confirm),
                    color = Color.Black,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
        }
    }
}

// Ruzne varianty pomlcek (a mekky spojovnik), ktere se prevadi na '-'.
private val DASHES = charArrayOf('\u2010','\u2011','\u2012','\u2013','\u2014','\u2015','\u2212','\u00AD')

private fun normalizePromo(raw: String): String =
    raw.uppercase(Locale.ROOT)
        .map { if (it in DASHES) '-' else it }
        .filterNot { it.isWhitespace() }
        .joinToString("")

@Preview
@Composable
private fun PromoCodeRowPreview() {
    PsPreview {
        // The preview uses a default `AppState` and an empty activation callback.
        PromoCodeRow(AppState(), {})
    }
}
