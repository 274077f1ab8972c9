/*
 * Draws one product as a list row: a photo tile, a column with name, description and price, then
 * optional trailing controls. Each nullable callback decides whether its control or tap target
 * appears: row tap, photo tap, delete button, add button, or a minus/quantity/plus stepper. The
 * stepper only reports the wanted new quantity through onQtyChange, so the caller holds the count
 * and must pass the updated qty back in. icon picks the placeholder glyph by product type, and
 * RoundGlyphButton draws every small round control.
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
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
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
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.quaveto.evritro.core.Product
import org.quaveto.evritro.core.ProductType
import org.quaveto.evritro.ui.amber
import org.quaveto.evritro.ui.theme.PsColors

// Fixed width of the quantity label between the -/+ buttons.
private val QTY_WIDTH = 32.dp

/**
 * The trailing controls are independent: passing onDelete, onAdd and a stepper together shows all
 * of them side by side. The stepper needs both qty and onQtyChange; with only one of them it is
 * not drawn.
 */
@Composable
fun ProductRow(
    product: Product,
    onDelete: (() -> Unit)? = null,
    onPhotoClick: (() -> Unit)? = null,
    onAdd: (() -> Unit)? = null,
    qty: Int? = null,
    onQtyChange: ((Int) -> Unit)? = null,
    onClick: (() -> Unit)? = null,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(vertical = 6.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The photo gets its own clickable inside the row's clickable, so a tap on the tile is
        // consumed there and reaches onPhotoClick instead of the row's onClick.
        val photoModifier: Modifier =
            if (onPhotoClick != null) Modifier.clickable(onClick = onPhotoClick) else Modifier

        // The clickable is chained after clip, so the touch ripple stays inside the rounded 10dp
        // corners.
        Box(
            Modifier
                .size(54.dp)
                .clip(RoundedCornerShape(10.dp))
                .background(PsColors.tileBg)
                .border(1.5.dp, PsColors.frame, RoundedCornerShape(10.dp))
                .then(photoModifier),
            contentAlignment = Alignment.Center,
        ) {
            // product.photo may be null, in which case null bytes are passed and the gray type
            // icon is the only other content given to BytesImage.
            BytesImage(
                bytes = product.photo?.bytes, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop
            ) { Icon(icon(product.type), contentDescription = null, Modifier.size(24.dp), tint = Color.Gray) }
        }
        Spacer(Modifier.width(12.dp))
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // A blank name falls back to the description as the bold title; for example, name "  "
            // and description "Soup" shows "Soup" once, because the check below then skips the
            // second line.
            val label = product.name.ifBlank { product.description }
            Text(
                label,
                color = Color.White,
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            if (product.name.isNotBlank() && product.description.isNotBlank()) {
                // Keyed by product.id, so a row reused for another product starts collapsed again.
                // The toggle is attached only when the row has no onClick, so a tap is never
                // claimed by both the text and the row.
                var expanded by remember(product.id) { mutableStateOf(false) }
                Text(
                    product.description,
                    modifier = if (onClick == null) Modifier.clickable { expanded = !expanded } else Modifier,
                    color = PsColors.textSecondary,
                    fontSize = 13.sp,
                    maxLines = if (expanded) Int.MAX_VALUE else 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            // A blank price label drops the price line entirely instead of leaving an empty gap.
            val price = product.priceLabel()
            if (price.isNotBlank()) Text(price, color = amber, fontSize = 13.sp, fontWeight = FontWeight.Bold)
        }
        if (onDelete != null) {
            Spacer(Modifier.width(8.dp))
            RoundGlyphButton("×", onDelete)
        }
        if (onAdd != null) {
            Spacer(Modifier.width(8.dp))
            RoundGlyphButton("+", onAdd)
        }
        if (qty != null && onQtyChange != null) {
            Spacer(Modifier.width(8.dp))
            // The lambdas are keyed on qty so each click reports from the current value: with qty
            // 3, minus sends 2 and plus sends 4. No bounds are applied here; at qty 0 minus sends
            // -1.
            RoundGlyphButton("−", remember(qty, onQtyChange) { { onQtyChange(qty - 1) } })
            // The fixed width keeps the plus button from shifting when the count gains a digit,
            // for example going from 9 to 10.
            Text(
                "$qty",
                color = Color.White,
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                modifier = Modifier.width(QTY_WIDTH),
            )
            RoundGlyphButton("+", remember(qty, onQtyChange) { { onQtyChange(qty + 1) } })
        }
    }
}

/**
 * As a when expression with no else branch, a ProductType value without a case here stops
 * compilation.
 */
private fun icon(type: ProductType) = when (type) {
    ProductType.Food -> Icons.Rounded.Restaurant
    ProductType.Drink -> Icons.Rounded.LocalBar
    ProductType.Ticket -> Icons.Rounded.ConfirmationNumber
    ProductType.Goods -> Icons.Rounded.Inventory2
    ProductType.Service -> Icons.Rounded.Handyman
    ProductType.DailyMenu -> Icons.Rounded.RestaurantMenu
}

/**
 * Chaining clickable after clip keeps the touch ripple inside the 22dp circle.
 */
@Composable
private fun RoundGlyphButton(glyph: String, onClick: () -> Unit) {
    Box(
        Modifier
            .size(22.dp)
            .clip(CircleShape)
            .background(PsColors.scrim)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) { Text(glyph, color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center) }
}
