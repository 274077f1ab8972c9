/*
 * Shows a dialog listing product types and reports the one the user taps. Each row comes from a
 * fixed table of type, icon and label triples. The composable can append the daily menu entry,
 * renders one clickable row per entry, and passes the tapped type to onPick. Selection and
 * dismissal are separate callbacks, so the caller decides when the dialog leaves composition.
 */
package org.quaveto.evritro.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ConfirmationNumber
import androidx.compose.material.icons.rounded.Handyman
import androidx.compose.material.icons.rounded.Inventory2
import androidx.compose.material.icons.rounded.LocalBar
import androidx.compose.material.icons.rounded.Restaurant
import androidx.compose.material.icons.rounded.RestaurantMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import org.jetbrains.compose.resources.stringResource
import org.jetbrains.compose.ui.tooling.preview.Preview
import org.quaveto.evritro.core.ProductType
import org.quaveto.evritro.ui.amber
import org.quaveto.evritro.ui.chipBg
import org.quaveto.evritro.ui.preview.PsPreview
import org.quaveto.evritro.ui.theme.PsColors
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.product_type_daily_menu
import evritro.shared.generated.resources.product_type_dialog_title
import evritro.shared.generated.resources.product_type_drink
import evritro.shared.generated.resources.product_type_food
import evritro.shared.generated.resources.product_type_goods
import evritro.shared.generated.resources.product_type_service
import evritro.shared.generated.resources.product_type_ticket
import org.jetbrains.compose.resources.StringResource

/**
 * Row order in the dialog follows this list, so reordering it reorders the picker. The daily menu
 * entry is kept out of this list so it only appears when requested.
 */
private val PRODUCT_TYPE_OPTIONS: List<Triple<ProductType, ImageVector, StringResource>> = listOf(
    Triple(first = ProductType.Food, second = Icons.Rounded.Restaurant, third = Res.string.product_type_food),
    Triple(first = ProductType.Drink, second = Icons.Rounded.LocalBar, third = Res.string.product_type_drink),
    Triple(first = ProductType.Ticket, second = Icons.Rounded.ConfirmationNumber, third = Res.string.product_type_ticket),
    Triple(first = ProductType.Goods, second = Icons.Rounded.Inventory2, third = Res.string.product_type_goods),
    Triple(first = ProductType.Service, second = Icons.Rounded.Handyman, third = Res.string.product_type_service)
)

/**
 * Appended after the five base options, so with showDailyMenu set the picker shows six rows and
 * this one is last.
 */
private val DAILY_MENU_OPTION: Triple<ProductType, ImageVector, StringResource> = Triple(first = ProductType.DailyMenu, second = Icons.Rounded.RestaurantMenu, third = Res.string.product_type_daily_menu)

/**
 * Small single-choice picker for the type of a product.
 * [showDailyMenu] appends the daily menu option to the list.
 */
@Composable
fun ProductTypeDialog(
    onPick: (ProductType) -> Unit,
    onDismiss: () -> Unit,
    showDailyMenu: Boolean = false
) {
    // onDismissRequest fires when the dialog is dismissed without a pick. Tapping a row only calls
    // onPick and nothing here hides the dialog, so the caller must stop composing it after a pick.
    Dialog(onDismissRequest = onDismiss) {
        // Background and border share the same 16.dp rounded shape so the amber outline follows
        // the filled corners. Padding comes last so the content sits inside the border.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(color = PsColors.surface, shape = RoundedCornerShape(size = 16.dp))
                .border(width = 1.dp, color = amber, shape = RoundedCornerShape(size = 16.dp))
                .padding(all = 16.dp),
            verticalArrangement = Arrangement.spacedBy(space = 4.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Text(stringResource(Res.string.product_type_dialog_title), modifier = Modifier.padding(bottom = 8.dp), color = Color.White, fontWeight = FontWeight.Bold)
            // List plus element builds a new list, so the shared constant is never changed. For
            // example, with showDailyMenu true this yields Food, Drink, Ticket, Goods, Service,
            // DailyMenu.
            val options = if (showDailyMenu) PRODUCT_TYPE_OPTIONS + DAILY_MENU_OPTION else PRODUCT_TYPE_OPTIONS
            // Each Triple is destructured into its type, icon and label. Clipping before clickable
            // keeps the press ripple inside the 12.dp rounded shape. Padding after clickable makes
            // the vertical padding part of the touch area.
            options.forEach { (type, icon, label  ) ->
                Row(modifier = Modifier.fillMaxWidth().clip(shape = RoundedCornerShape(size = 12.dp)).clickable { onPick(type) }.padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                    // A 40.dp circular chip holds a 22.dp icon centred inside it.
                    Box(modifier = Modifier.size(size = 40.dp).clip(CircleShape).background(chipBg), contentAlignment = Alignment.Center) {
                        // The icon has no content description because the text label beside it
                        // already names the row.
                        Icon(imageVector = icon, contentDescription = null, modifier = Modifier.size(size = 22.dp), tint = amber)
                    }
                    Row(modifier = Modifier.padding(start = 12.dp), verticalAlignment = Alignment.Top) {
                        Text(stringResource(label), color = Color.White, fontWeight = FontWeight.SemiBold)
                    }
                }
            }
        }
    }
}

@Preview
@Composable
private fun ProductTypeDialogPreview() {
    PsPreview {
        // showDailyMenu is true so the preview renders all six options.
        ProductTypeDialog(onPick = {}, onDismiss = {}, showDailyMenu = true)
    }
}
