/*
 * Renders the owner's business card. A switch turns business mode on, or opens the subscription
 * modal when state.canEnableRestaurant() refuses. While the mode is on, the card shows an editable
 * local copy of the saved BusinessInfo. Every edit replaces that copy through copy(); a
 * LaunchedEffect keyed on it waits AUTOSAVE_DELAY_MS before calling state.saveBusinessInfo, and a
 * DisposableEffect saves any unsaved difference when the block leaves composition. Products are
 * soft-deleted through their deleted flag and can be restored from a collapsible archive, and each
 * dialog is driven by a remembered boolean or nullable value.
 */
package org.quaveto.evritro.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.ExpandLess
import androidx.compose.material.icons.rounded.ExpandMore
import androidx.compose.material.icons.rounded.Gavel
import androidx.compose.material.icons.rounded.MedicalServices
import androidx.compose.material.icons.rounded.Restaurant
import androidx.compose.material.icons.rounded.Storefront
import androidx.compose.material3.Icon
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.jetbrains.compose.resources.stringResource
import org.quaveto.evritro.core.BusinessHours
import org.quaveto.evritro.core.BusinessInfo
import org.quaveto.evritro.core.Product
import org.quaveto.evritro.core.ProductType
import org.quaveto.evritro.core.StaffMember
import org.quaveto.evritro.core.SubscriptionFeature
import org.quaveto.evritro.core.TaxiCurrency
import org.quaveto.evritro.core.nowMillis
import org.quaveto.evritro.core.openUrl
import org.quaveto.evritro.core.revolutInstalled
import org.quaveto.evritro.core.systemCountry
import org.quaveto.evritro.ui.ProfileField
import org.quaveto.evritro.ui.amber
import org.quaveto.evritro.ui.chipBg
import org.quaveto.evritro.ui.theme.PsColors
import org.quaveto.evritro.vm.AppState
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.product_archive_section
import evritro.shared.generated.resources.product_restore
import evritro.shared.generated.resources.restaurant_address
import evritro.shared.generated.resources.restaurant_description
import evritro.shared.generated.resources.restaurant_dic
import evritro.shared.generated.resources.restaurant_doctor_switch
import evritro.shared.generated.resources.restaurant_email
import evritro.shared.generated.resources.restaurant_food_switch
import evritro.shared.generated.resources.restaurant_hours
import evritro.shared.generated.resources.restaurant_hours_invalid
import evritro.shared.generated.resources.restaurant_ico
import evritro.shared.generated.resources.restaurant_lawyer_switch
import evritro.shared.generated.resources.restaurant_locating
import evritro.shared.generated.resources.restaurant_name
import evritro.shared.generated.resources.restaurant_phone
import evritro.shared.generated.resources.restaurant_products
import evritro.shared.generated.resources.restaurant_promote
import evritro.shared.generated.resources.restaurant_promote_wait
import evritro.shared.generated.resources.restaurant_revolut
import evritro.shared.generated.resources.restaurant_revolut_get
import evritro.shared.generated.resources.restaurant_switch
import evritro.shared.generated.resources.restaurant_use_location
import evritro.shared.generated.resources.restaurant_web
import evritro.shared.generated.resources.staff_title
import androidx.compose.ui.window.Dialog
import evritro.shared.generated.resources.menu_delete
import evritro.shared.generated.resources.staff_open_card

/**
 * Each edit restarts the autosave effect keyed on form, so a save happens only after 800 ms with
 * no further change; five letters typed 200 ms apart give one save.
 */
private const val AUTOSAVE_DELAY_MS = 800L

/**
 * Opened from the hint shown under the payment-tag field when revolutInstalled() returns false.
 */
private const val REVOLUT_REFERRAL_URL =
    "https://revolut.com/referral/?referral-code=REFERRAL_CODE&geo-redirect"

/**
 * Milliseconds in 24 hours (24 × 60 × 60 × 1000), used for the weekly promote cooldown and for
 * rounding the wait to whole days.
 */
private const val DAY_MS = 86400000L

/**
 * Side of the square add-product tile, in dp.
 */
private const val PRODUCT_TILE_DP = 54

/** Card for the user's own restaurant — a toggle; when on, reveals the business form
 *  (cover, photos, staff, contact fields, category switches and products). */
@Composable
fun RestaurantCard(
    state: AppState,
    onOpenStaff: (StaffMember) -> Unit = {},
) {
    // on is the business-mode flag; the whole form below is composed only while it is true.
    val on by state.restaurant.collectAsState()
    // saved is the stored profile; its business block seeds form and is the reference for deciding
    // whether an autosave is needed.
    val saved by state.myProfile.collectAsState()
    val scope = rememberCoroutineScope()
    // Declared outside the if (on) block so the subscription modal can show while business mode is
    // still off.
    var showSubs by remember { mutableStateOf(false) }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(chipBg)
            .padding(14.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                stringResource(Res.string.restaurant_switch),
                modifier = Modifier.weight(1f),
                color = Color.White, fontWeight = FontWeight.Bold,
                maxLines = 1, overflow = TextOverflow.Ellipsis,
            )
            // Switching on goes through canEnableRestaurant(); a refusal opens the subscription
            // modal and leaves on unchanged, while switching off always calls
            // setRestaurant(false).
            Switch(
                checked = on,
                onCheckedChange = { v ->
                    if (v && !state.canEnableRestaurant()) showSubs = true else state.setRestaurant(v)
                },
                colors = SwitchDefaults.colors(checkedThumbColor = Color.Black, checkedTrackColor = amber),
            )
        }
    }

    if (on) {
        // Local mirror of the business block, seeded from the saved profile; edits autosave
        // via AppState.saveBusinessInfo.
        var form by remember { mutableStateOf(saved.business ?: BusinessInfo()) }
        // myCard supplies the owner's name and photo when the worker card reports isFilled.
        val myCard by state.workerCard.collectAsState()

        // Make sure the owner is listed as the first staff member under the own node id.
        LaunchedEffect(saved.business != null) {
            val me = state.myNodeId
            // Without an own node id there is nothing to match or insert, so the staff list is
            // left as it is.
            if (me.isBlank()) return@LaunchedEffect
            // founders are entries on the own node id, or entries whose trimmed name equals the
            // trimmed display name, ignoring case.
            val founders = form.staff.filter {
                it.node == me || it.name.trim().equals(saved.displayName.trim(), ignoreCase = true)
            }
            // No match inserts a new owner entry first. A single match already on the own node
            // keeps form as it is, wherever that entry sits. Otherwise the first match is moved to
            // the own node and put first, and every other match is dropped. Example: staff [A,
            // Owner(node=x), B], display name Owner and me=y give [Owner(node=y), A, B].
            form = if (founders.isEmpty()) {
                val card = myCard.takeIf { it.isFilled }
                // The name falls back to displayName when the card is unfilled or fullName() is
                // blank. The photo falls back from the card's first photo to the profile's first
                // photo, and otherwise is null.
                val name = card?.fullName()?.takeIf { it.isNotBlank() } ?: saved.displayName
                val photo = card?.photos?.firstOrNull() ?: saved.photos.firstOrNull()
                form.copy(staff = listOf(StaffMember(me, name, photo, card)) + form.staff)
            } else if (founders.size <= 1 && founders.first().node == me) {
                form
            } else {
                form.copy(staff = listOf(founders.first().copy(node = me)) + form.staff.filter { it !in founders })
            }
        }

        // pickStaff opens StaffPickerDialog; staffMenu holds the member whose menu is open and is
        // null while it is closed.
        var pickStaff by remember { mutableStateOf(false) }
        var staffMenu by remember { mutableStateOf<StaffMember?>(null) }

        // Debounced autosave of every change that differs from the saved block.
        LaunchedEffect(form) {
            if (form == (saved.business ?: BusinessInfo())) return@LaunchedEffect
            delay(AUTOSAVE_DELAY_MS)
            state.saveBusinessInfo(form)
        }

        // Flush a pending edit when the card leaves the composition.
        val latest by rememberUpdatedState(form)
        val latestSaved by rememberUpdatedState(saved.business ?: BusinessInfo())
        DisposableEffect(Unit) {
            onDispose {
                // Saves at once, because leaving the composition cancels the debounced effect;
                // without this, an edit made less than 800 ms before leaving would never reach
                // saveBusinessInfo.
                if (latest != latestSaved) state.saveBusinessInfo(latest)
            }
        }

        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(320.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(PsColors.surfaceDark),
            contentAlignment = Alignment.Center,
        ) {
            // When there are no cover bytes, the fallback shows a restaurant icon if form.food is
            // set and a storefront icon otherwise.
            BytesImage(
                form.cover?.bytes,
                Modifier.fillMaxSize(),
                ContentScale.Crop,
                fallback = {
                    Icon(
                        if (form.food) Icons.Rounded.Restaurant else Icons.Rounded.Storefront,
                        contentDescription = null,
                        modifier = Modifier.size(64.dp),
                        tint = Color.Gray,
                    )
                },
            )
        }

        // Photo changes replace the whole list in form, so they go through the same debounced
        // autosave as every other field.
        BusinessPhotoStrip(form.photos, { form = form.copy(photos = it) })

        Text(
            stringResource(Res.string.staff_title),
            color = PsColors.textSecondary, fontSize = 12.sp,
        )
        // The first callback opens the staff picker; the second and third both open the menu for
        // the member passed in.
        StaffRow(
            form.staff,
            { pickStaff = true },
            { staffMenu = it },
            { staffMenu = it },
        )

        ProfileField(stringResource(Res.string.restaurant_name), form.name) {
            form = form.copy(name = it)
        }
        ProfileField(stringResource(Res.string.restaurant_address), form.address, maxLength = 200) {
            form = form.copy(address = it)
        }

        var locating by remember { mutableStateOf(false) }
        PillButton(
            if (locating) Res.string.restaurant_locating else Res.string.restaurant_use_location,
            !locating,
        ) {
            // While locateAddress() runs, locating disables the button and swaps its label; a null
            // result leaves the address as it was.
            scope.launch {
                locating = true
                state.locateAddress()?.let { form = form.copy(address = it) }
                locating = false
            }
        }

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(12.dp))
                .background(chipBg)
                .padding(horizontal = 12.dp, vertical = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                Icons.Rounded.Restaurant, contentDescription = null,
                modifier = Modifier.size(20.dp), tint = Color.White,
            )
            Spacer(Modifier.width(10.dp))
            Text(
                stringResource(Res.string.restaurant_food_switch),
                modifier = Modifier.weight(1f),
                color = Color.White, fontWeight = FontWeight.Bold,
                maxLines = 1, overflow = TextOverflow.Ellipsis,
            )
            // The food, doctor and lawyer switches are independent flags. food also picks the
            // cover fallback icon and is passed to ProductTypeDialog.
            Switch(
                checked = form.food,
                onCheckedChange = { form = form.copy(food = it) },
                colors = SwitchDefaults.colors(checkedThumbColor = Color.Black, checkedTrackColor = amber),
            )
        }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(12.dp))
                .background(chipBg)
                .padding(horizontal = 12.dp, vertical = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                Icons.Rounded.MedicalServices, contentDescription = null,
                modifier = Modifier.size(20.dp), tint = Color.White,
            )
            Spacer(Modifier.width(10.dp))
            Text(
                stringResource(Res.string.restaurant_doctor_switch),
                modifier = Modifier.weight(1f),
                color = Color.White, fontWeight = FontWeight.Bold,
                maxLines = 1, overflow = TextOverflow.Ellipsis,
            )
            Switch(
                checked = form.doctor,
                onCheckedChange = { form = form.copy(doctor = it) },
                colors = SwitchDefaults.colors(checkedThumbColor = Color.Black, checkedTrackColor = amber),
            )
        }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(12.dp))
                .background(chipBg)
                .padding(horizontal = 12.dp, vertical = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                Icons.Rounded.Gavel, contentDescription = null,
                modifier = Modifier.size(20.dp), tint = Color.White,
            )
            Spacer(Modifier.width(10.dp))
            Text(
                stringResource(Res.string.restaurant_lawyer_switch),
                modifier = Modifier.weight(1f),
                color = Color.White, fontWeight = FontWeight.Bold,
                maxLines = 1, overflow = TextOverflow.Ellipsis,
            )
            Switch(
                checked = form.lawyer,
                onCheckedChange = { form = form.copy(lawyer = it) },
                colors = SwitchDefaults.colors(checkedThumbColor = Color.Black, checkedTrackColor = amber),
            )
        }

        ProfileField(stringResource(Res.string.restaurant_ico), form.ico, maxLength = 20) {
            form = form.copy(ico = it)
        }
        ProfileField(stringResource(Res.string.restaurant_dic), form.dic, maxLength = 20) {
            form = form.copy(dic = it)
        }
        ProfileField(stringResource(Res.string.restaurant_phone), form.phone, maxLength = 30) {
            form = form.copy(phone = it)
        }
        ProfileField(stringResource(Res.string.restaurant_revolut), form.revtag, maxLength = 60) {
            form = form.copy(revtag = it)
        }
        // The hint appears only when revolutInstalled() reports false, and tapping it passes
        // REVOLUT_REFERRAL_URL to openUrl.
        if (!revolutInstalled()) {
            Text(
                stringResource(Res.string.restaurant_revolut_get),
                modifier = Modifier.clickable { openUrl(REVOLUT_REFERRAL_URL) },
                color = amber, fontSize = 12.sp,
                textDecoration = TextDecoration.Underline,
            )
        }
        ProfileField(stringResource(Res.string.restaurant_email), form.email) {
            form = form.copy(email = it)
        }
        ProfileField(stringResource(Res.string.restaurant_web), form.web, maxLength = 200) {
            form = form.copy(web = it)
        }
        ProfileField(stringResource(Res.string.restaurant_hours), form.hours, maxLength = 200) {
            form = form.copy(hours = it)
        }
        // Blank hours show no warning. Non-blank text that BusinessHours.isValidFormat rejects
        // shows the warning, but it is still kept in form and autosaved.
        if (form.hours.isNotBlank() && !BusinessHours.isValidFormat(form.hours)) {
            Text(
                stringResource(Res.string.restaurant_hours_invalid),
                color = PsColors.danger, fontSize = 12.sp,
            )
        }
        ProfileField(
            stringResource(Res.string.restaurant_description), form.description,
            false, 5, 512,
        ) {
            form = form.copy(description = it)
        }

        // pickType opens the type chooser. A non-null addType opens ProductDialog for a new
        // product of that type, and a non-null editProduct opens it for an existing one.
        var pickType by remember { mutableStateOf(false) }
        var addType by remember { mutableStateOf<ProductType?>(null) }
        var editProduct by remember { mutableStateOf<Product?>(null) }
        var archiveOpen by remember { mutableStateOf(false) }
        // Nothing here removes a product from form.products; deleting sets deleted=true, which
        // moves the product into the archive, where it can be restored.
        val activeProducts = form.products.filterNot { it.deleted }
        val archivedProducts = form.products.filter { it.deleted }

        Column(Modifier.fillMaxWidth()) {
            SectionHeading(stringResource(Res.string.restaurant_products))
            activeProducts.forEach { pr ->
                key(pr.id) {
                    ProductRow(
                        pr,
                        {
                            // Only the entry with the tapped id is copied with deleted=true; every
                            // other product passes through unchanged.
                            form = form.copy(
                                products = form.products.map { if (it.id == pr.id) it.copy(deleted = true) else it },
                            )
                        },
                    ) { editProduct = pr }
                }
            }
            // The cap counts archived products too: with 60 active and 40 archived, the add tile
            // is hidden.
            if (form.products.size < 100) {
                Box(
                    modifier = Modifier
                        .padding(vertical = 6.dp)
                        .size(PRODUCT_TILE_DP.dp)
                        .clip(RoundedCornerShape(10.dp))
                        .background(chipBg)
                        .clickable { pickType = true },
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        Icons.Rounded.Add, contentDescription = null,
                        modifier = Modifier.size(24.dp), tint = Color.Gray,
                    )
                }
            }
            // The archive header appears only when at least one product is deleted, and the
            // archived count is passed as the format argument.
            if (archivedProducts.isNotEmpty()) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { archiveOpen = !archiveOpen }
                        .padding(vertical = 6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        stringResource(Res.string.product_archive_section, archivedProducts.size),
                        modifier = Modifier.weight(1f),
                        color = PsColors.textSecondary, fontWeight = FontWeight.Bold,
                    )
                    Icon(
                        if (archiveOpen) Icons.Rounded.ExpandLess else Icons.Rounded.ExpandMore,
                        contentDescription = null,
                        modifier = Modifier.size(20.dp),
                        tint = PsColors.textSecondary,
                    )
                }
                if (archiveOpen) {
                    archivedProducts.forEach { pr ->
                        key(pr.id) {
                            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                                // An archived row gets only the product, and the Restore button
                                // beside it is its only action.
                                Box(Modifier.weight(1f)) { ProductRow(pr) }
                                TextButton(onClick = {
                                    form = form.copy(
                                        products = form.products.map {
                                            // Restoring clears deleted on the matching id, which
                                            // moves the product back among the active rows.
                                            if (it.id == pr.id) it.copy(deleted = false) else it
                                        },
                                    )
                                }) {
                                    Text(stringResource(Res.string.product_restore))
                                }
                            }
                        }
                    }
                }
            }
        }

        if (pickType) {
            // Choosing a type closes the chooser and sets addType in the same step, so the product
            // dialog opens next.
            ProductTypeDialog(
                { type -> pickType = false; addType = type },
                { pickType = false },
                form.food,
            )
        }
        addType?.let { type ->
            val currency = TaxiCurrency.defaultFor(systemCountry())
            // A new product is appended to the end of the list, and clearing addType closes the
            // dialog.
            ProductDialog(
                currency,
                { addType = null },
                { product ->
                    form = form.copy(products = form.products + product)
                    addType = null
                },
                type = type,
            )
        }
        editProduct?.let { editing ->
            val currency = TaxiCurrency.defaultFor(systemCountry())
            // The returned product replaces the entry with the edited id and keeps its position;
            // editing is also passed in as the dialog's starting values.
            ProductDialog(
                currency,
                { editProduct = null },
                { product ->
                    form = form.copy(products = form.products.map { if (it.id == editing.id) product else it })
                    editProduct = null
                },
                editing,
            )
        }

        // promoteLastAt is compared against nowMillis(), so both are read as milliseconds on the
        // same clock.
        val promoteLast by state.promoteLastAt.collectAsState()
        // A promotion is allowed once a week.
        val promoteWait = 7 * DAY_MS - (nowMillis() - promoteLast)
        when {
            // When subscriptions are not offered, neither the wait text nor the promote button is
            // shown.
            !SubscriptionFeature.offered() -> Unit
            promoteWait > 0L -> {
                // Ceiling division gives the whole days left: a wait of 1.5 days (129,600,000 ms)
                // gives (129,600,000 + 86,399,999) / 86,400,000 = 2.
                val days = ((promoteWait + DAY_MS - 1L) / DAY_MS).toInt()
                Text(
                    stringResource(Res.string.restaurant_promote_wait, days),
                    color = PsColors.textMuted, fontSize = 12.sp,
                )
            }
            else -> PillButton(Res.string.restaurant_promote, form.name.isNotBlank()) {
                // The button is enabled only when the form has a name. It passes saved, the stored
                // profile, rather than the local form.
                state.promoteRestaurant(saved)
            }
        }

        if (pickStaff) {
            // The node ids already on staff are passed in; the selected member is appended to the
            // end of the list.
            StaffPickerDialog(
                state,
                form.staff.map { it.node },
                { pickStaff = false },
                { member ->
                    form = form.copy(staff = form.staff + member)
                    pickStaff = false
                },
            )
        }
        // Removal filters by node, so every entry sharing that node is dropped, including the
        // owner's own entry if that is the one chosen.
        staffMenu?.let { m ->
            StaffMenuDialog(
                m,
                { staffMenu = null },
                {
                    // The menu is cleared before onOpenStaff runs, so it is already closed when
                    // the caller navigates.
                    staffMenu = null
                    onOpenStaff(m)
                },
                {
                    form = form.copy(staff = form.staff.filterNot { it.node == m.node })
                    staffMenu = null
                },
            )
        }
    }

    // Placed outside the on block, so the modal set by the header switch can show while business
    // mode is off.
    if (showSubs) {
        SubscriptionModal(state) { showSubs = false }
    }
}

/**
 * Shows the member's name as a header above two tappable rows, open card and delete, and
 * dismissing the dialog calls onDismiss. Each row only forwards its callback, so the caller must
 * clear its own state to close the dialog.
 */
@Composable
private fun StaffMenuDialog(member: StaffMember, onDismiss: () -> Unit, onOpenCard: () -> Unit, onRemove: () -> Unit) {
    Dialog(onDismissRequest = onDismiss) {
        Column(
            Modifier.clip(RoundedCornerShape(16.dp)).background(PsColors.surface).padding(vertical = 8.dp)
        ) {
            Text(member.name, color = PsColors.textSecondary, fontSize = 12.sp, modifier = Modifier.padding(horizontal = 20.dp, vertical = 8.dp))
            Text(stringResource(Res.string.staff_open_card), color = Color.White,
                modifier = Modifier.fillMaxWidth().clickable(onClick = onOpenCard).padding(horizontal = 20.dp, vertical = 12.dp))
            Text(stringResource(Res.string.menu_delete), color = PsColors.danger,
                modifier = Modifier.fillMaxWidth().clickable(onClick = onRemove).padding(horizontal = 20.dp, vertical = 12.dp))
        }
    }
}
