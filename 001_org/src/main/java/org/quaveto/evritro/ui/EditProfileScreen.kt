package org.quaveto.evritro.ui

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import org.jetbrains.compose.ui.tooling.preview.Preview
import org.quaveto.evritro.core.LookingFor
import org.quaveto.evritro.core.PaidFeature
import org.quaveto.evritro.core.Photo
import org.quaveto.evritro.core.Prefs
import org.quaveto.evritro.core.Profile
import org.quaveto.evritro.core.SocialLink
import org.quaveto.evritro.core.StaffMember
import org.quaveto.evritro.core.VideoClip
import org.quaveto.evritro.ui.preview.PsPreview
import org.quaveto.evritro.vm.AppState

@Preview
@Composable
private fun EditProfileScreenPreview() {
    PsPreview { EditProfileScreen(state = previewState(hasMyProfile = false), onBack = {}) }
}

private fun ignoreProfileId(@Suppress("UNUSED_PARAMETER") id: String) = Unit

private fun ignoreStaffMember(@Suppress("UNUSED_PARAMETER") member: StaffMember) = Unit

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

/**
 * This function does no validation itself; valid must already reflect the current field values.
 */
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
    // An invalid form saves nothing and leaves the screen open; it only turns on showRequired.
    if (!valid) {
        writeShowRequired(showRequired, true)
        return
    }
    // Copy over the saved profile so fields not edited here are kept.
    val base = readSaved(saved)
    state.saveMyProfile(
        base.copy(
            name = readName(name).trim(),
            age = readAge(age).toIntOrNull(),
            heightCm = readHeight(height).toIntOrNull(),
            weightKg = readWeight(weight).toIntOrNull(),
            prefs = Prefs.join(readPrefs(prefs)),
            lookingForRequest = LookingFor.join(readLookingFor(lookingFor)),
            bio = readBio(bio),
            socials = SocialLink.join(readSocials(socials)),
            photos = readPhotos(photos),
            videos = readVideos(videos),
        )
    )
    // Back navigation runs only after saveMyProfile has been called, never on the invalid path.
    onBack()
}

private fun readSetTab(setTab: MutableState<SettingsTab>): SettingsTab = setTab.value
private fun writeSetTab(setTab: MutableState<SettingsTab>, value: SettingsTab) { setTab.value = value }

private fun readHiddenMainTabs(hiddenMainTabs: State<Set<String>>): Set<String> = hiddenMainTabs.value

private fun tabTransition(scope: AnimatedContentTransitionScope<SettingsTab>): ContentTransform {
    // Direction comes from enum order. Moving from ordinal 1 to 3 is forward: the new tab slides
    // in from the right (+w) and the old one leaves to the left (-w). Equal ordinals count as
    // backward.
    val forward = scope.targetState.ordinal > scope.initialState.ordinal
    // The offset lambdas get the full content width, so each slide covers one whole width.
    return slideInHorizontally { w -> if (forward) w else -w } togetherWith
            slideOutHorizontally { w -> if (forward) -w else w }
}

/**
 * Selecting the current tab again still writes the same value back.
 */
private fun onTabSelected(setTab: MutableState<SettingsTab>, tab: SettingsTab) {
    writeSetTab(setTab, tab)
}
