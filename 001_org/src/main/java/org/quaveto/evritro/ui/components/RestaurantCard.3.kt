/*
 * Private helpers for a business-profile editing screen whose data lives in Compose state. Each
 * field callback reads the current BusinessInfo with readForm, copies it with one property
 * changed, and writes the copy back with writeForm. Separate MutableState values track the
 * location lookup, the product type picker, the add and edit product dialogs, the archive view and
 * the staff menu. Handlers that finish a dialog apply their change to the form first and then
 * reset that dialog's state to false or null. Disposal clears the dashboard flag and stops NFC
 * publishing.
 */
package org.quaveto.evritro.ui.components

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.quaveto.evritro.core.BusinessInfo
import org.quaveto.evritro.core.BusinessPromote
import org.quaveto.evritro.core.PaymentIdentity
import org.quaveto.evritro.core.Product
import org.quaveto.evritro.core.ProductType
import org.quaveto.evritro.core.Profile
import org.quaveto.evritro.core.StaffMember
import org.quaveto.evritro.core.WebViewHost
import org.quaveto.evritro.core.openUrl
import org.quaveto.evritro.vm.AppState

/**
 * Registers cleanup that runs when the effect is disposed: it resets the shared PaymentRelay
 * visibility flag and stops the NFC publish that AppState runs.
 */
private fun DisposableEffectScope.disposeEffect(
    state: AppState,
    latest: State<Profile>,
    latestSaved: State<Profile>,
): DisposableEffectResult =
    onDispose {
        PaymentRelay.dashboardVisible = false
        state.stopNfcPublish()
    }

/**
 * The whole hours list is swapped for the new one, not merged.
 */
private fun onField13Changed(form: MutableState<BusinessInfo>, it: List<String>) =
    writeForm(form, readForm(form).copy(hours = it))

/**
 * Selecting a member and opening the menu both store that member, and onStaffOpened clears it
 * again.
 */
private fun onStaffMenuSelected(
    staffMenu: MutableState<StaffMember?>,
    member: StaffMember,
) = setStaffMenu(staffMenu, member)

private fun onStaffMenuOpened(
    staffMenu: MutableState<StaffMember?>,
    member: StaffMember,
) = setStaffMenu(staffMenu, member)

private fun onField0Changed(form: MutableState<BusinessInfo>, it: String) =
    writeForm(form, readForm(form).copy(name = it))

private fun onField1Changed(form: MutableState<BusinessInfo>, it: String) =
    writeForm(form, readForm(form).copy(description = it))

private fun isLocating(locating: MutableState<Boolean>) = locating.value

private fun setLocating(locating: MutableState<Boolean>, it: Boolean) {
    locating.value = it
}

private fun onLocateClicked(
    scope: CoroutineScope,
    locating: MutableState<Boolean>,
    state: AppState,
    form: MutableState<BusinessInfo>,
) {
    // The flag goes up before the coroutine starts, so the busy state shows at once; it is passed
    // to locateBusiness rather than cleared here.
    setLocating(locating, true)
    scope.launch {
        locateBusiness(state, form, locating)
    }
}

private fun onFlag9Changed(form: MutableState<BusinessInfo>, it: Boolean) =
    writeForm(form, readForm(form).copy(open = it))

private fun onFlag10Changed(form: MutableState<BusinessInfo>, it: Boolean) =
    writeForm(form, readForm(form).copy(delivery = it))

private fun onFlag11Changed(form: MutableState<BusinessInfo>, it: Boolean) =
    writeForm(form, readForm(form).copy(stripe = it))

private fun onDigitsChanged(form: MutableState<BusinessInfo>, it: String) {
    val info = readForm(form)
    // Only digit characters are kept, so "123 456-789" becomes "123456789"; Char.isDigit also
    // accepts non-ASCII Unicode digits.
    val digits = it.filter { c ->
        c.isDigit()
    }
    writeForm(form, info.copy(siret = digits))
}

private fun onUpperCaseChanged(form: MutableState<BusinessInfo>, it: String) {
    val info = readForm(form)
    // Locale.ROOT keeps the case mapping independent of the device language, for example "fr12abc"
    // becomes "FR12ABC" even under a Turkish locale.
    val uppercase = it.uppercase(Locale.ROOT)
    writeForm(form, info.copy(vatNumber = uppercase))
}

private fun onField2Changed(form: MutableState<BusinessInfo>, it: String) =
    writeForm(form, readForm(form).copy(street = it))

private fun onField3Changed(form: MutableState<BusinessInfo>, it: String) =
    writeForm(form, readForm(form).copy(city = it))

private fun onField4Changed(form: MutableState<BusinessInfo>, it: String) =
    writeForm(form, readForm(form).copy(postalCode = it))

private fun onField5Changed(form: MutableState<BusinessInfo>, it: String) =
    writeForm(form, readForm(form).copy(region = it))

private fun onField6Changed(form: MutableState<BusinessInfo>, it: String) =
    writeForm(form, readForm(form).copy(country = it))

private fun onField12Changed(form: MutableState<BusinessInfo>, it: String) =
    writeForm(form, readForm(form).copy(logoUrl = it))

private fun isPickType(pickType: MutableState<Boolean>) = pickType.value

private fun setPickType(pickType: MutableState<Boolean>, it: Boolean) {
    pickType.value = it
}

private fun addType(addType: MutableState<ProductType?>) = addType.value

private fun setAddType(addType: MutableState<ProductType?>, it: ProductType?) {
    addType.value = it
}

private fun editProduct(editProduct: MutableState<Product?>) = editProduct.value

private fun setEditProduct(editProduct: MutableState<Product?>, it: Product?) {
    editProduct.value = it
}

private fun isArchiveOpen(archiveOpen: MutableState<Boolean>) = archiveOpen.value

private fun setArchiveOpen(archiveOpen: MutableState<Boolean>, it: Boolean) {
    archiveOpen.value = it
}

private fun restoreEditProduct(pr: Product, editProduct: MutableState<Product?>) =
    setEditProduct(editProduct, pr)

private fun onProductTypePicked(
    pickType: MutableState<Boolean>,
    addType: MutableState<ProductType?>,
    it: ProductType,
) {
    // The picker closes before the add dialog opens with the chosen type.
    setPickType(pickType, false)
    setAddType(addType, it)
}

private fun onProductAdded(
    form: MutableState<BusinessInfo>,
    addType: MutableState<ProductType?>,
    pr: Product,
) {
    // The new product is appended at the end without a duplicate check, and clearing addType then
    // closes the add dialog.
    writeForm(form, readForm(form).copy(products = readForm(form).products + pr))
    setAddType(addType, null)
}

private fun onProductEdited(
    form: MutableState<BusinessInfo>,
    editing: Product,
    editProduct: MutableState<Product?>,
    pr: Product,
) {
    val info = readForm(form)
    // Every product whose id equals the edited one is replaced. If none match, the list stays the
    // same, but the edit dialog still closes.
    val products = readForm(form).products.map {
        if (it.id == editing.id) pr else it
    }
    writeForm(form, info.copy(products = products))
    setEditProduct(editProduct, null)
}

private fun promoteLast(promoteLast: State<Long>) = promoteLast.value

private fun onPromoteClicked(
    state: AppState,
    saved: State<Profile>,
) {
    // The key comes from the saved profile, not from the form being edited, and the promotion is
    // marked pending before any checkout page opens.
    PaymentIdentity.profileKey.value = savedProfile(saved).pubKey
    state.markPromotePending()
    val open = WebViewHost.open
    // A registered in-app WebViewHost is preferred; openUrl is used only when none is set.
    if (open != null) {
        open.invoke(BusinessPromote.checkoutUrl)
        return
    }
    openUrl(BusinessPromote.checkoutUrl)
}

private fun onStaffAdded(
    form: MutableState<BusinessInfo>,
    pickStaff: MutableState<Boolean>,
    m: StaffMember,
) {
    // The staff member is appended, and the staff picker closes afterwards.
    writeForm(form, readForm(form).copy(staff = readForm(form).staff + m))
    setPickStaff(pickStaff, false)
}

private fun onStaffOpened(
    onOpenStaff: (StaffMember) -> Unit,
    member: StaffMember,
    staffMenu: MutableState<StaffMember?>,
) {
    // The menu is cleared before the callback runs, so it does not stay open behind the staff
    // screen.
    setStaffMenu(staffMenu, null)
    onOpenStaff(member)
}
