/*
 * Shows a modal dialog for creating a new product or editing an existing one. Photo, name,
 * description, price and currency are held in local Compose state seeded from `initial`, and the
 * inputs write back into that state. Pressing OK assembles a `Product` from the current state and
 * passes it to `onSave`. The dialog never closes itself after saving, so the caller has to hide
 * it, usually by dropping it from composition. Cancel and an outside tap both go to `onDismiss`.
 */
package org.quaveto.evritro.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import kotlinx.coroutines.launch
import org.jetbrains.compose.resources.stringResource
import org.jetbrains.compose.ui.tooling.preview.Preview
import org.quaveto.evritro.core.Photo
import org.quaveto.evritro.core.Product
import org.quaveto.evritro.core.ProductType
import org.quaveto.evritro.core.TaxiCurrency
import org.quaveto.evritro.core.randomId
import org.quaveto.evritro.ui.ProfileField
import org.quaveto.evritro.ui.amber
import org.quaveto.evritro.ui.chipBg
import org.quaveto.evritro.ui.pickImages
import org.quaveto.evritro.ui.preview.PsPreview
import org.quaveto.evritro.ui.shrinkForGallery
import org.quaveto.evritro.ui.theme.PsColors
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.cancel
import evritro.shared.generated.resources.ok
import evritro.shared.generated.resources.product_add
import evritro.shared.generated.resources.product_description
import evritro.shared.generated.resources.product_edit
import evritro.shared.generated.resources.product_name
import evritro.shared.generated.resources.product_price

/**
 * A null `initial` means add mode, with a fresh id and the given `type`. A non-null `initial`
 * means edit mode, which keeps that product's id and type, so `type` is then ignored.
 */
@Composable
fun ProductDialog(
    defaultCurrency: TaxiCurrency,
    onDismiss: () -> Unit,
    onSave: (Product) -> Unit,
    initial: Product? = null,
    type: ProductType = ProductType.Food,
) {
    val scope = rememberCoroutineScope()
    // `remember` has no keys, so these values are seeded only once per time the dialog enters
    // composition. Passing a different `initial` while the dialog stays on screen does not reset
    // the fields.
    var photo by remember { mutableStateOf(initial?.photo) }
    var name by remember { mutableStateOf(initial?.name ?: "") }
    var desc by remember { mutableStateOf(initial?.description ?: "") }
    var price by remember { mutableStateOf(initial?.price ?: "") }
    // The stored currency string is matched against each entry's `code`. An empty or unrecognised
    // code falls back to `defaultCurrency`, so a product saved without a price opens with the
    // default currency selected.
    var currency by remember {
        mutableStateOf(
            TaxiCurrency.entries.firstOrNull { it.code == initial?.currency }
                ?: defaultCurrency,
        )
    }
    Dialog(onDismissRequest = onDismiss) {
        Column(
            Modifier.fillMaxWidth().hideKeyboardOnTap()
                .background(PsColors.surface, RoundedCornerShape(16.dp))
                .border(1.dp, amber, RoundedCornerShape(16.dp))
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Text(
                stringResource(if (initial != null) Res.string.product_edit else Res.string.product_add),
                color = Color.White,
                fontWeight = FontWeight.Bold,
            )
            // The picker runs in a coroutine because it suspends. Only the first chosen image is
            // kept, shrunk, and wrapped with a new random id. If nothing is picked, the current
            // photo stays as it is.
            Box(
                Modifier.size(76.dp).clip(RoundedCornerShape(10.dp)).background(chipBg)
                    .clickable { scope.launch { pickImages().firstOrNull()?.let { photo = Photo(randomId(), shrinkForGallery(it)) } } },
                contentAlignment = Alignment.Center,
            ) {
                // With no photo yet, the box shows an add icon as the tap target instead of an
                // image.
                photo?.let {
                    BytesImage(it.bytes, Modifier.size(76.dp), ContentScale.Crop)
                } ?: Icon(
                    Icons.Rounded.Add,
                    null,
                    Modifier.size(30.dp),
                    Color.Gray,
                )
            }
            ProfileField(
                stringResource(Res.string.product_name),
                name,
            ) { name = it }
            ProfileField(
                stringResource(Res.string.product_description),
                desc,
                false,
                3,
                300,
            ) { desc = it }
            // Price and currency are hoisted here. The row only reports changes through the two
            // lambdas, which write back into this dialog's state.
            PriceCurrencyRow(
                price,
                { price = it },
                currency,
                { currency = it },
                stringResource(Res.string.product_price),
            )
            Spacer(Modifier.height(2.dp))
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // This weighted spacer takes up all the free width, pushing Cancel and OK to the
                // trailing edge.
                Spacer(Modifier.weight(1f))
                TextButton(onDismiss) { Text(stringResource(Res.string.cancel), color = Color.Gray) }
                // Every text field is trimmed before saving. Currency is stored only when a price
                // exists. For example, a price of "  " saves as price "" with currency "", while
                // "12" with EUR saves EUR's code. OK stays disabled until the name holds at least
                // one non-whitespace character.
                TextButton(
                    onClick = {
                        onSave(
                            Product(
                                id = initial?.id ?: randomId(),
                                photo = photo,
                                name = name.trim(),
                                description = desc.trim(),
                                price = price.trim(),
                                currency = if (price.isBlank()) "" else currency.code,
                                type = initial?.type ?: type,
                            ),
                        )
                    },
                    enabled = name.isNotBlank(),
                ) { Text(stringResource(Res.string.ok), color = amber) }
            }
        }
    }
}

/**
 * The preview renders add mode, because no `initial` is given, with EUR as the fallback currency
 * and callbacks that do nothing.
 */
@Preview @Composable
private fun ProductDialogPreview() = PsPreview {
    ProductDialog(
        defaultCurrency = TaxiCurrency.EUR,
        onDismiss = {},
        onSave = {},
        type = ProductType.Food,
    )
}
