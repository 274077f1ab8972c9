/*
 * Renders a business's profile as one vertical block: photo strip, contact rows, description,
 * staff and products. BusinessInfoBlock reads every field from a single BusinessInfo and decides
 * which sections appear, skipping blank text and empty lists. Contact rows hand tap actions to
 * openAddressMap or openUrl, and product rows pass photo and add-to-cart taps back to the caller's
 * callbacks. Products are split into tickets, daily menu and everything else, each shown under its
 * own heading through the local productSection helper. BusinessRow draws each icon-and-text line
 * and colours it differently when it is tappable.
 */
package org.quaveto.evritro.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Call
import androidx.compose.material.icons.rounded.Email
import androidx.compose.material.icons.rounded.Language
import androidx.compose.material.icons.rounded.Place
import androidx.compose.material.icons.rounded.Schedule
import androidx.compose.material.icons.rounded.Storefront
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import org.jetbrains.compose.resources.stringResource
import org.quaveto.evritro.core.BusinessInfo
import org.quaveto.evritro.core.Product
import org.quaveto.evritro.core.ProductType
import org.quaveto.evritro.core.StaffMember
import org.quaveto.evritro.core.openAddressMap
import org.quaveto.evritro.core.openUrl
import org.quaveto.evritro.ui.theme.PsColors
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.business_about
import evritro.shared.generated.resources.product_type_daily_menu
import evritro.shared.generated.resources.product_type_ticket
import evritro.shared.generated.resources.restaurant_products
import evritro.shared.generated.resources.staff_title

/**
 * The callbacks shape what appears: with onStaffClick null the staff section is hidden, and with
 * onAddToCart null product rows get no add action.
 */
@Composable
fun BusinessInfoBlock(
    b: BusinessInfo,
    onPhotoClick: (String) -> Unit = {},
    onAddToCart: ((Product) -> Unit)? = null,
    onStaffClick: ((StaffMember) -> Unit)? = null,
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = Alignment.Start,
        modifier = Modifier.fillMaxWidth(),
    ) {
        if (b.photos.isNotEmpty()) {
            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Keying by photo id keeps each item's identity stable when the photo list changes
                // between recompositions.
                items(b.photos, key = { it.id }) { photo ->
                    PsMedia(photo, imageSize = 64.dp, onPhotoClick = onPhotoClick)
                }
            }
        }
        BusinessRow(Icons.Rounded.Storefront, b.name, bold = true)
        // The address row has no blank check, so it is always drawn and always tappable, unlike
        // the optional rows below.
        BusinessRow(Icons.Rounded.Place, b.address, onClick = { openAddressMap(b.address) })
        if (b.phone.isNotBlank()) BusinessRow(Icons.Rounded.Call, b.phone) {
            // All whitespace is removed before dialing, so "12 34 56" becomes "tel:123456".
            openUrl("tel:" + b.phone.filterNot { it.isWhitespace() })
        }
        if (b.email.isNotBlank()) BusinessRow(Icons.Rounded.Email, b.email) {
            openUrl("mailto:" + b.email.trim())
        }
        if (b.web.isNotBlank()) BusinessRow(Icons.Rounded.Language, b.web) {
            openUrl(if (b.web.startsWith("http", true)) b.web else "https://" + b.web)
        }
        if (b.hours.isNotBlank()) BusinessRow(Icons.Rounded.Schedule, b.hours)

        if (b.description.isNotBlank()) {
            SectionHeading(stringResource(Res.string.business_about))
            Text(b.description, color = PsColors.textBody)
        }

        // Both conditions are needed: staff members are listed only when the caller can handle a
        // tap on them.
        if (b.staff.isNotEmpty() && onStaffClick != null) {
            SectionHeading(stringResource(Res.string.staff_title))
            StaffRow(b.staff, onClick = onStaffClick)
        }

        // Deleted products are dropped first, so they never reach any of the three sections.
        val visible = b.products.filterNot { it.deleted }
        val tickets = visible.filter { it.type == ProductType.Ticket }
        // Only food businesses list a daily menu.
        val dailyMenu = if (b.food) visible.filter { it.type == ProductType.DailyMenu }
        else emptyList()
        // Whatever is neither a ticket nor a daily-menu item lands here; for a non-food business,
        // DailyMenu products therefore appear in this general section.
        val rest = visible - tickets.toSet() - dailyMenu.toSet()
        @Composable
        fun productSection(heading: String, items: List<Product>) {
            // Returning early keeps an empty category from showing a heading with nothing under
            // it.
            if (items.isEmpty()) return
            SectionHeading(heading)
            items.forEach { pr ->
                ProductRow(
                    product = pr,
                    onPhotoClick = pr.photo?.let { ph -> { onPhotoClick(ph.id) } },
                    onAdd = onAddToCart?.let { add -> { add(pr) } },
                )
            }
        }
        // Sections always appear in this order: tickets, daily menu, then the rest.
        productSection(stringResource(Res.string.product_type_ticket), tickets)
        productSection(stringResource(Res.string.product_type_daily_menu), dailyMenu)
        productSection(stringResource(Res.string.restaurant_products), rest)
    }
}

/**
 * A row is tappable only when onClick is given, and its icon and text then take the online colour
 * as a visual cue.
 */
@Composable
private fun BusinessRow(
    icon: ImageVector,
    text: String,
    bold: Boolean = false,
    onClick: (() -> Unit)? = null,
) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
        modifier = Modifier
            .fillMaxWidth()
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier),
    ) {
        Icon(
            icon,
            null,
            Modifier.size(18.dp),
            tint = if (onClick != null) PsColors.online else PsColors.textSecondary
        )
        Spacer(Modifier.width(8.dp))
        Text(
            text,
            color = if (onClick != null) PsColors.online else PsColors.textBody,
            fontWeight = if (bold) FontWeight.Bold else FontWeight.Normal
        )
    }
}
