/*
 * Builds the Settings screen: a header with a back button and the tab title, an animated tab area
 * and a bottom tab bar, plus the Me, Subs and App tabs themselves. EditProfileScreen holds the
 * selected tab and hands it to SettingsTabContent, which picks the composable for that tab; a tab
 * change slides left or right by enum ordinal. The Me tab copies the saved profile from AppState
 * into local mutable states keyed on the node id. When saved, saveProfile merges those edits back
 * onto the saved profile, calls saveMyProfile and leaves the screen. The small read and write
 * helpers only get or set a State's value.
 */
package org.quaveto.evritro.ui

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.rounded.AddAPhoto
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch
import org.jetbrains.compose.resources.stringResource
import org.jetbrains.compose.ui.tooling.preview.Preview
import org.quaveto.evritro.core.LookingFor
import org.quaveto.evritro.core.PaidFeature
import org.quaveto.evritro.core.Photo
import org.quaveto.evritro.core.Prefs
import org.quaveto.evritro.core.Profile
import org.quaveto.evritro.core.SocialLink
import org.quaveto.evritro.core.StaffMember
import org.quaveto.evritro.core.VideoClip
import org.quaveto.evritro.core.isComplete
import org.quaveto.evritro.core.nowMillis
import org.quaveto.evritro.ui.components.BACKUP_MODE_EXPORT
import org.quaveto.evritro.ui.components.BackupDialog
import org.quaveto.evritro.ui.components.BackupPasswordDialog
import org.quaveto.evritro.ui.components.BackupPasswordRow
import org.quaveto.evritro.ui.components.DebugSettingsTab
import org.quaveto.evritro.ui.components.PartnersSettings
import org.quaveto.evritro.ui.components.PaymentHistoryCard
import org.quaveto.evritro.ui.components.PromoAppliedRow
import org.quaveto.evritro.ui.components.PromoCodeRow
import org.quaveto.evritro.ui.components.SubscriptionModal
import org.quaveto.evritro.ui.components.ThanksToSection
import org.quaveto.evritro.ui.components.formatDate
import org.quaveto.evritro.ui.components.paidFeatureName
import org.quaveto.evritro.ui.components.RestaurantCard
import org.quaveto.evritro.ui.components.TaxiDriverCard
import org.quaveto.evritro.ui.components.WorkerCardSettings
import org.quaveto.evritro.ui.components.TabsSettingsCard
import org.quaveto.evritro.ui.components.lookingForLabels
import org.quaveto.evritro.ui.preview.PsPreview
import org.quaveto.evritro.ui.preview.rememberPreviewAppState
import org.quaveto.evritro.ui.theme.PsColors
import org.quaveto.evritro.vm.AppState
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.backup_export
import evritro.shared.generated.resources.my_devices_title
import org.quaveto.evritro.ui.components.MyDevicesSheet
import evritro.shared.generated.resources.save
import evritro.shared.generated.resources.subs_activate
import evritro.shared.generated.resources.subs_active_until
import evritro.shared.generated.resources.subs_not_activated
import sh.calvin.reorderable.ReorderableItem
import sh.calvin.reorderable.rememberReorderableLazyListState

/**
 * Renders the screen with a preview AppState and a back action that does nothing, so it can be
 * seen without a running app.
 */
@Preview
@Composable
private fun EditProfileScreenPreview() {
    PsPreview { EditProfileScreen(state = rememberPreviewAppState(), onBack = {}) }
}

/**
 * The Settings screen, opened from own avatar or profile: the tab picked in [SettingsBottomBar]
 * (remembered in [SettingsTabMemory]) slides in above it. The Me tab edits own profile (photos,
 * name, age, height, weight, prefs, looking-for, bio, socials) and saves it through
 * [AppState.saveMyProfile]; the other tabs host their cards.
 */
@Composable
fun EditProfileScreen(state: AppState, onBack: () -> Unit, onOpenStaff: (StaffMember) -> Unit = {}) {
    // Starts on the tab last stored in SettingsTabMemory, so reopening Settings returns to the tab
    // left last time. The stored value is read only on first composition; later changes to the
    // memory don't move this screen.
    val setTab = remember { mutableStateOf(SettingsTabMemory.tab.value) }
    // Names of hidden main-screen tabs; only "TAXI" is checked here, to tell the bottom bar
    // whether the taxi tab is hidden.
    val hiddenMainTabs = state.hiddenTabs.collectAsState()
    Column(Modifier.fillMaxSize().background(Color.Black)) {
        Row(Modifier.fillMaxWidth().padding(4.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) {
                Icon(Icons.AutoMirrored.Rounded.ArrowBack, null, tint = Color.White)
            }
            // The title follows the selected tab, and it changes at once, without waiting for the
            // slide animation to finish.
            Text(stringResource(readSetTab(setTab).label), color = Color.White, fontSize = 18.sp)
        }
        // Each change of the selected tab animates the old content out and the new one in, and
        // tabTransition picks the direction.
        AnimatedContent(
            targetState = readSetTab(setTab),
            transitionSpec = { tabTransition(this) },
            modifier = Modifier.weight(1f).fillMaxWidth(),
        ) { tab ->
            Box(Modifier.fillMaxSize().padding(horizontal = 16.dp)) {
                SettingsTabContent(state, tab, onBack, onOpenStaff)
            }
        }
        // A selection is written both to this screen's state, which drives the animation, and to
        // SettingsTabMemory, which keeps it for the next time the screen opens.
        SettingsBottomBar(
            selected = readSetTab(setTab),
            onSelect = { tab ->
                onTabSelected(setTab, tab)
                SettingsTabMemory.tab.value = tab
            },
            taxiHidden = "TAXI" in readHiddenMainTabs(hiddenMainTabs),
        )
    }
}

/**
 * One Settings tab. A paid tab's lock (Tabs) and the Subs tab's button open [SubscriptionModal].
 */
@Composable
private fun SettingsTabContent(state: AppState, tab: SettingsTab, onBack: () -> Unit, onOpenStaff: (StaffMember) -> Unit) {
    // The subscription modal's flag lives inside the tab content, so the Tabs lock and the Subs
    // button both open the same modal. Dismissing the modal sets the flag back to false.
    val showSubs = remember { mutableStateOf(false) }
    if (readShowSubs(showSubs)) SubscriptionModal(state) { writeShowSubs(showSubs, false) }
    when (tab) {
        // Only the Me tab gets onBack, because a successful save leaves the screen.
        SettingsTab.Me -> MyProfileForm(state, onBack)
        SettingsTab.App -> AppSettings(state)
        SettingsTab.Incidents -> BugReportSubtab(state, framed = false)
        // Tab contents that are not scrollable on their own are wrapped in a vertically scrolling
        // column, so long cards fit.
        SettingsTab.Tabs -> Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) { TabsSettingsCard(state, onPay = { writeShowSubs(showSubs, true) }) }
        SettingsTab.Partners -> Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) { PartnersSettings(state) }
        SettingsTab.Help -> HelpPdfView(Modifier.fillMaxSize())
        SettingsTab.Debug -> DebugSettingsTab(state)
        SettingsTab.TaxiDriver -> Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) { TaxiDriverCard(state) }
        SettingsTab.Worker -> Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) { WorkerCardSettings(state) }
        SettingsTab.Restaurant -> Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) { RestaurantCard(state, onOpenStaff) }
        SettingsTab.Subs -> SubsSettings(state) { writeShowSubs(showSubs, true) }
        SettingsTab.About -> Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) { ThanksToSection() }
    }
}

/** The Subs tab: each paid feature's state, the promo code (or the applied promo) and the payment history. */
@Composable
private fun SubsSettings(state: AppState, onOpenSubs: () -> Unit) {
    // Map from each paid feature to the time it is paid until, in the same units as nowMillis().
    val paidUntilAll = state.paidUntil.collectAsState()
    val vipActive = state.vip.collectAsState()
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // Every PaidFeature gets a row, even if it has no entry in the map yet.
        PaidFeature.entries.forEach { f ->
            val until = readPaidUntilAll(paidUntilAll)[f] ?: 0L
            Row(Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(chipBg).padding(14.dp)) {
                Text(paidFeatureName(f), color = Color.White, modifier = Modifier.weight(1f))
                // A feature is active only while its end time is still ahead. For example, an end
                // time one day ahead shows the active-until text with that date in the online
                // colour; once the time has passed, the row shows the not-activated text in the
                // muted colour.
                Text(
                    if (until > nowMillis()) stringResource(Res.string.subs_active_until) + " " + formatDate(until)
                    else stringResource(Res.string.subs_not_activated),
                    color = if (until > nowMillis()) PsColors.online else PsColors.textMuted, fontSize = 12.sp,
                )
            }
        }
        TextButton(onClick = onOpenSubs, modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(amber)) {
            Text(stringResource(Res.string.subs_activate), color = Color.Black)
        }
        // With VIP active, the applied promo is shown in place of the field for entering a code.
        if (readVipActive(vipActive)) PromoAppliedRow(state) else PromoCodeRow(state)
        PaymentHistoryCard(state)
    }
}

/** The App tab: the backup password and the backup export (sealed with that password when one is set). */
@Composable
private fun AppSettings(state: AppState) {
    // A null password means none is set; the export dialog gets this value, and the row only gets
    // whether one exists.
    val password = state.backupPassword.collectAsState()
    // Each of these three flags shows one dialog or sheet; the buttons set it to true and each
    // dialog's dismiss sets it back to false.
    val exporting = remember { mutableStateOf(false) }
    val devices = remember { mutableStateOf(false) }
    val editingPassword = remember { mutableStateOf(false) }
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // Tapping the row opens the password dialog; the row itself only shows whether a password
        // exists.
        BackupPasswordRow(password.value != null) { editingPassword.value = true }
        TextButton(
            onClick = { exporting.value = true },
            modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(chipBg),
        ) {
            Text(stringResource(Res.string.backup_export), color = Color.White)
        }
        TextButton(
            onClick = { devices.value = true },
            modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(chipBg),
        ) {
            Text(stringResource(Res.string.my_devices_title), color = Color.White)
        }
    }
    // The dialogs are placed after the column, outside the scrolling content, and each one appears
    // only while its flag is true.
    if (exporting.value) BackupDialog(BACKUP_MODE_EXPORT, { exporting.value = false }, password.value)
    // This device, the linked ones and those on the network, to take the profile over from.
    if (devices.value) MyDevicesSheet(state) { devices.value = false }
    // Confirming stores the new password through AppState and closes the dialog; cancelling only
    // closes it.
    if (editingPassword.value) BackupPasswordDialog({ state.setBackupPassword(it); editingPassword.value = false }, { editingPassword.value = false })
}

/** The Me tab: own profile's fields, edited locally and saved together. */
@Composable
private fun MyProfileForm(state: AppState, onBack: () -> Unit) {
    // Collected state of own saved profile; each recomposition reads the latest value into base.
    val saved = state.myProfile.collectAsState()
    val base = readSaved(saved)
    // Every field is keyed on nodeId, so the local edits reset to the saved values only when the
    // profile's node id changes. A later save of the same profile does not overwrite what is being
    // typed.
    val name = remember(base.nodeId) { mutableStateOf(base.displayName) }
    // Numbers are edited as text; a missing value becomes an empty field, so null age gives "".
    val age = remember(base.nodeId) { mutableStateOf(base.age?.toString().orEmpty()) }
    val height = remember(base.nodeId) { mutableStateOf(base.heightCm?.toString().orEmpty()) }
    val weight = remember(base.nodeId) { mutableStateOf(base.weightKg?.toString().orEmpty()) }
    // Prefs and looking-for are stored as joined strings and split into lists here, so chips can
    // be toggled and reordered. saveProfile joins them back.
    val prefs = remember(base.nodeId) { mutableStateOf(Prefs.split(base.prefs).toList()) }
    val lookingFor = remember(base.nodeId) { mutableStateOf(LookingFor.split(base.lookingFor).toList()) }
    val bio = remember(base.nodeId) { mutableStateOf(base.bio) }
    val socials = remember(base.nodeId) { mutableStateOf(SocialLink.parse(base.socials)) }
    val photos = remember(base.nodeId) { mutableStateOf(base.photos) }
    val videos = remember(base.nodeId) { mutableStateOf(base.videos) }
    // Stays false until a save is tried with an invalid form, so the warning is not shown before
    // the first attempt.
    val showRequired = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    // The form is valid when the edited profile would count as complete: a real name and a photo.
    val valid = base.copy(displayName = readName(name).trim(), photos = readPhotos(photos)).isComplete()

    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Picking photos runs in the form's coroutine scope and appends to the local photo list;
        // nothing is saved until the Save button.
        ProfilePhotosRow(photos, videos) { scope.launch { addPickedPhotos(photos) } }
        ProfileField("Name", readName(name), maxLength = 40) { writeName(name, it) }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Only digits are kept from what is typed, and at most three characters are allowed,
            // so "2a5" becomes "25". An empty field is saved as null.
            Box(Modifier.weight(1f)) { ProfileField("Age", readAge(age), maxLength = 3) { writeAge(age, it.filter(Char::isDigit)) } }
            Box(Modifier.weight(1f)) { ProfileField("Height (cm)", readHeight(height), maxLength = 3) { writeHeight(height, it.filter(Char::isDigit)) } }
            Box(Modifier.weight(1f)) { ProfileField("Weight (kg)", readWeight(weight), maxLength = 3) { writeWeight(weight, it.filter(Char::isDigit)) } }
        }
        ChipGroup(
            label = "Prefs",
            options = Prefs.ALL.associateWith { Prefs.label(it) },
            selected = readPrefs(prefs),
            onToggle = { code -> writePrefs(prefs, readPrefs(prefs).let { if (code in it) it - code else it + code }) },
            onReorder = { order -> writePrefs(prefs, order.filter { it in readPrefs(prefs) }) },
        )
        ChipGroup(
            label = "Looking for",
            options = lookingForLabels(),
            selected = readLookingFor(lookingFor),
            onToggle = { code -> writeLookingFor(lookingFor, readLookingFor(lookingFor).let { if (code in it) it - code else it + code }) },
        )
        ProfileField("Bio", readBio(bio), singleLine = false, lines = 4, maxLength = 500) { writeBio(bio, it) }
        // One field per social link kind, each showing the stored text or an empty field.
        SocialLink.entries.forEach { link ->
            ProfileField(link.label, readSocials(socials)[link].orEmpty(), maxLength = 100) {
                // Adding the pair replaces that link's old entry in the map. Clearing a field
                // keeps the link with an empty string, and SocialLink.join receives it that way.
                writeSocials(socials, readSocials(socials) + (link to it))
            }
        }
        // The warning appears only after a failed save and only while the form is still invalid.
        if (readShowRequired(showRequired) && !valid) {
            Text("A name and a photo are needed", color = PsColors.danger, fontSize = 13.sp)
        }
        // All the field states are passed to saveProfile, which reads their values when the button
        // is clicked.
        TextButton(
            onClick = {
                saveProfile(
                    valid, state, onBack, showRequired, saved, name, age, height, weight,
                    prefs, lookingFor, bio, socials, photos, videos,
                )
            },
            modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(amber),
        ) {
            Text(stringResource(Res.string.save), color = Color.Black)
        }
    }
}

/** Own photos, the main one first: drag to reorder, tap to make main; the first tile adds photos. */
@Composable
private fun ProfilePhotosRow(
    photos: MutableState<List<Photo>>,
    videos: MutableState<List<VideoClip>>,
    onAdd: () -> Unit,
) {
    val listState = rememberLazyListState()
    // A drag across items hands the from and to positions to galleryReorder, which changes the
    // photos and videos states.
    val reorderState = rememberReorderableLazyListState(listState) { from, to -> galleryReorder(from, to, photos, videos) }
    LazyRow(
        state = listState,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        modifier = Modifier.holdsHorizontalDrag().wheelScrollsRow(listState),
    ) {
        // The add tile is the first item of the row, before every photo, and it has its own key.
        item(key = "add") {
            Box(
                Modifier.size(76.dp).clip(RoundedCornerShape(10.dp)).background(chipBg).clickable(onClick = onAdd),
                contentAlignment = Alignment.Center,
            ) { Icon(Icons.Rounded.AddAPhoto, null, tint = Color.Gray) }
        }
        // Photos are keyed by id, so reordering moves the same composable rather than recreating
        // it.
        items(readPhotos(photos), key = { it.id }) { ph ->
            ReorderableItem(reorderState, key = ph.id) { isDragging ->
                val isMain = readPhotos(photos).firstOrNull() == ph
                // Rebuilt when the photo or its main status changes, so a new first photo gets a
                // fresh PhotoItem.
                val item = remember(ph, isMain) { PhotoItem(isMain, photos, ph) }
                with(item) { invoke(isDragging) }
            }
        }
    }
}

private fun ignoreProfileId(@Suppress("UNUSED_PARAMETER") id: String) = Unit

private fun ignoreStaffMember(@Suppress("UNUSED_PARAMETER") member: StaffMember) = Unit

/**
 * Reading value inside these helpers still counts as a read during composition, so callers
 * recompose when the state changes, just as they would by reading the value directly.
 */
private fun readSaved(saved: State<Profile>): Profile = saved.value

private fun readName(name: MutableState<String>): String = name.value
private fun writeName(name: MutableState<String>, value: String) { name.value = value }

private fun readAge(age: MutableState<String>): String = age.value
private fun writeAge(age: MutableState<String>, value: String) { age.value = value }

private fun readHeight(height: MutableState<String>): String = height.value
private fun writeHeight(height: MutableState<String>, value: String) { height.value = value }

private fun readWeight(weight: MutableState<String>): String = weight.value
private fun writeWeight(weight: MutableState<String>, value: String) { weight.value = value }

private fun readPrefs(prefs: MutableState<List<String>>): List<String> = prefs.value
private fun writePrefs(prefs: MutableState<List<String>>, value: List<String>) { prefs.value = value }

private fun readLookingFor(lookingFor: MutableState<List<String>>): List<String> = lookingFor.value
private fun writeLookingFor(lookingFor: MutableState<List<String>>, value: List<String>) { lookingFor.value = value }

private fun readBio(bio: MutableState<String>): String = bio.value
private fun writeBio(bio: MutableState<String>, value: String) { bio.value = value }

private fun readSocials(socials: MutableState<Map<SocialLink, String>>): Map<SocialLink, String> = socials.value
private fun writeSocials(socials: MutableState<Map<SocialLink, String>>, value: Map<SocialLink, String>) { socials.value = value }

private fun readPhotos(photos: MutableState<List<Photo>>): List<Photo> = photos.value
private fun writePhotos(photos: MutableState<List<Photo>>, value: List<Photo>) { photos.value = value }

private fun readVideos(videos: MutableState<List<VideoClip>>): List<VideoClip> = videos.value
private fun writeVideos(videos: MutableState<List<VideoClip>>, value: List<VideoClip>) { videos.value = value }

private fun readShowSubs(showSubs: MutableState<Boolean>): Boolean = showSubs.value
private fun writeShowSubs(showSubs: MutableState<Boolean>, value: Boolean) { showSubs.value = value }

private fun readPaidUntilAll(paidUntilAll: State<Map<PaidFeature, Long>>) = paidUntilAll.value

private fun readVipActive(vipActive: State<Boolean>): Boolean = vipActive.value

private fun readShowRequired(showRequired: MutableState<Boolean>): Boolean = showRequired.value
private fun writeShowRequired(showRequired: MutableState<Boolean>, value: Boolean) { showRequired.value = value }

private fun saveProfile(
    valid: Boolean,
    state: AppState,
    onBack: () -> Unit,
    showRequired: MutableState<Boolean>,
    saved: State<Profile>,
    name: MutableState<String>,
    age: MutableState<String>,
    height: MutableState<String>,
    weight: MutableState<String>,
    prefs: MutableState<List<String>>,
    lookingFor: MutableState<List<String>>,
    bio: MutableState<String>,
    socials: MutableState<Map<SocialLink, String>>,
    photos: MutableState<List<Photo>>,
    videos: MutableState<List<VideoClip>>,
) {
    // An invalid form shows the warning and returns without saving or leaving the screen.
    if (!valid) {
        writeShowRequired(showRequired, true)
        return
    }
    // Copy over the saved profile so fields not edited here are kept.
    val base = readSaved(saved)
    // Text fields are converted on the way out: the name is trimmed, and numbers go through
    // toIntOrNull, so "" becomes null and "180" becomes 180. Lists and socials are joined back
    // into their stored forms.
    state.saveMyProfile(
        base.copy(
            displayName = readName(name).trim(),
            age = readAge(age).toIntOrNull(),
            heightCm = readHeight(height).toIntOrNull(),
            weightKg = readWeight(weight).toIntOrNull(),
            prefs = Prefs.join(readPrefs(prefs)),
            lookingFor = LookingFor.join(readLookingFor(lookingFor)),
            bio = readBio(bio),
            socials = SocialLink.join(readSocials(socials)),
            photos = readPhotos(photos),
            videos = readVideos(videos),
        )
    )
    // Leaves Settings only after saveMyProfile has been called.
    onBack()
}

private fun readSetTab(setTab: MutableState<SettingsTab>): SettingsTab = setTab.value
private fun writeSetTab(setTab: MutableState<SettingsTab>, value: SettingsTab) { setTab.value = value }

private fun readHiddenMainTabs(hiddenMainTabs: State<Set<String>>): Set<String> = hiddenMainTabs.value

/**
 * The slide direction comes from the enum order of the two tabs.
 */
private fun tabTransition(scope: AnimatedContentTransitionScope<SettingsTab>): ContentTransform {
    // For example, going from ordinal 1 to 3 is forward: the new tab enters from +width, on the
    // right, and the old one leaves to -width, on the left. Going back mirrors both.
    val forward = scope.targetState.ordinal > scope.initialState.ordinal
    return slideInHorizontally { w -> if (forward) w else -w } togetherWith
            slideOutHorizontally { w -> if (forward) -w else w }
}

/**
 * Only changes the screen's local selection; the caller also writes SettingsTabMemory.
 */
private fun onTabSelected(setTab: MutableState<SettingsTab>, tab: SettingsTab) {
    writeSetTab(setTab, tab)
}
