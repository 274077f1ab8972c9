/*
 * Renders a price input paired with a currency picker as a stateless Compose row: the caller owns
 * both the price text and the selected currency and gets changes back through onPrice and
 * onCurrency. The left pill holds a text field that strips any character other than digits, '.'
 * and ',' before reporting. The right pill shows the current currency code and opens a dropdown
 * listing every TaxiCurrency entry. The only local state is whether that menu is open. With
 * enabled = false, the colors are muted and both editing and opening the menu are blocked.
 */
package org.quaveto.evritro.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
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
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.quaveto.evritro.core.TaxiCurrency
import org.quaveto.evritro.ui.amber
import org.quaveto.evritro.ui.chipBg
import org.quaveto.evritro.ui.theme.PsColors

// Shared height of both pills so the price field and the currency selector line up.
private const val FIELD_HEIGHT_DP = 44

/**
 * Numeric amount field paired with a currency selector pill.
 */
@Composable
fun PriceCurrencyRow(
    price: String,
    onPrice: (String) -> Unit,
    currency: TaxiCurrency,
    onCurrency: (TaxiCurrency) -> Unit,
    hint: String,
    enabled: Boolean = true,
) {
    // The menu-open flag survives recomposition but stays local to this row; a tap on the currency
    // pill sets it, and dismissal or a selection clears it.
    var menuExpanded by remember { mutableStateOf(false) }

    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // weight(1f) gives the price pill all width left after the spacer and the currency pill,
        // which sizes to its text; a corner radius of half the height makes both ends fully round.
        Box(
            modifier = Modifier
                .weight(1f)
                .height(FIELD_HEIGHT_DP.dp)
                .clip(RoundedCornerShape(FIELD_HEIGHT_DP.dp / 2))
                .background(chipBg)
                .padding(horizontal = 16.dp),
            contentAlignment = Alignment.CenterStart,
        ) {
            // The hint and the text field share a CenterStart box and overlap, so the hint acts as
            // a placeholder only while the caller's price is empty.
            if (price.isEmpty()) {
                Text(hint, color = Color.Gray, fontSize = 16.sp)
            }
            // The field always displays the caller's price, so filtered input appears only once
            // the caller passes it back. Pasting "12.50 EUR" reports "12.50", but the format is
            // not validated, so "1.2,3" passes unchanged.
            BasicTextField(
                value = price,
                onValueChange = { input ->
                    onPrice(input.filter { it.isDigit() || it == '.' || it == ',' })
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = enabled,
                textStyle = TextStyle(color = if (enabled) Color.White else PsColors.textMuted, fontSize = 16.sp),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                singleLine = true,
                cursorBrush = SolidColor(amber),
            )
        }
        Spacer(Modifier.width(8.dp))
        // This wrapper anchors the DropdownMenu to the currency pill, so the menu opens at the
        // pill's position.
        Box(contentAlignment = Alignment.TopStart) {
            // Fixed-height pill matching the adjacent price pill.
            Box(
                modifier = Modifier
                    .height(FIELD_HEIGHT_DP.dp)
                    .clip(RoundedCornerShape(FIELD_HEIGHT_DP.dp / 2))
                    .background(chipBg)
                    .clickable(enabled = enabled) { menuExpanded = true }
                    .padding(horizontal = 14.dp),
                contentAlignment = Alignment.Center,
            ) {
                Text(currency.code, color = if (enabled) amber else PsColors.textMuted, fontWeight = FontWeight.Bold)
            }
            DropdownMenu(
                expanded = menuExpanded,
                onDismissRequest = { menuExpanded = false },
                shape = RoundedCornerShape(16.dp),
                containerColor = amber,
            ) {
                // Entries appear in TaxiCurrency declaration order; one click reports the chosen
                // entry and closes the menu, even when it equals the current currency.
                TaxiCurrency.entries.forEach { c ->
                    DropdownMenuItem(
                        text = { Text(c.code) },
                        onClick = { onCurrency(c); menuExpanded = false },
                    )
                }
            }
        }
    }
}
