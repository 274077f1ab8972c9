/*
 * Two composables hand back tap callbacks that save a peer as a phone contact through saveContact.
 * They return a callback only while superPromo is on and phoneActionsSupported() is true, and
 * otherwise return null. The general callback merges the cached profile with the peer's nearby
 * announce, preferring profile fields. It then does its lookups inside a coroutine from the
 * composition scope. The worker variant builds a labelled note from a WorkerCard and saves it
 * straight away. Both check the CONTACTS demo limit on each tap, not during composition.
 */
package org.quaveto.evritro.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import kotlinx.coroutines.launch
import org.jetbrains.compose.resources.stringResource
import org.quaveto.evritro.core.ContactCard
import org.quaveto.evritro.core.DemoLimit
import org.quaveto.evritro.core.LookingFor
import org.quaveto.evritro.core.Prefs
import org.quaveto.evritro.core.SocialLink
import org.quaveto.evritro.core.WorkerCard
import org.quaveto.evritro.core.phoneActionsSupported
import org.quaveto.evritro.core.phoneKey
import org.quaveto.evritro.core.placeForGeohash
import org.quaveto.evritro.core.profileDeepLink
import org.quaveto.evritro.core.saveContact
import org.quaveto.evritro.vm.AppState
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.unknown_user
import evritro.shared.generated.resources.worker_about
import evritro.shared.generated.resources.worker_available
import evritro.shared.generated.resources.worker_education
import evritro.shared.generated.resources.worker_experience
import evritro.shared.generated.resources.worker_languages
import evritro.shared.generated.resources.worker_licence
import evritro.shared.generated.resources.worker_pay
import evritro.shared.generated.resources.worker_skills

/**
 * [(telefon)->Unit]; s Super promem jinak null.
 */
@Composable
fun rememberSaveContact(
    state: AppState,
    peer: String,
    extraEmail: String? = null,
): ((String?) -> Unit)? {
    val superPromo by state.superPromo.collectAsState()
    if (superPromo && phoneActionsSupported()) {
        val scope = rememberCoroutineScope()
        val profiles by state.profiles.collectAsState()
        val nearby by state.nearby.collectAsState()
        val fallbackName = stringResource(Res.string.unknown_user)
        val lfLabels = lookingForLabels()
        // The callback captures the profiles and nearby maps as they were at the last
        // recomposition; a non-null tapped number becomes the primary phone.
        return fun(tapped: String?) {
            // The demo limit is checked on every tap, and when it blocks, nothing is saved or
            // logged.
            if (state.demoBlocks(DemoLimit.CONTACTS)) return
            val prof = profiles[peer]
            // The peer's live announce is used only to fill fields the stored profile lacks, and
            // it can be absent.
            val fresh = nearby.firstOrNull { it.announce.nodeId == peer }
            val ann = fresh?.announce
            scope.launch {
                // A blank announce geohash counts as missing, so the state's stored geohash for
                // the peer is tried instead.
                val gh = ann?.loc?.geohash?.takeIf { it.isNotBlank() }
                    ?: state.peerGeohash(peer)
                // Place lookup failures are swallowed and give no address; only the text before
                // the first " - " is kept, so "A - B" becomes "A".
                val city = gh?.let {
                    runCatching { placeForGeohash(it) }.getOrNull()
                }?.substringBefore(" - ")
                val prefsRaw = prof?.prefs ?: ann?.prefs
                val hledaRaw = prof?.lookingFor ?: ann?.lookingFor
                val prefLabels = Prefs.split(prefsRaw).map { Prefs.label(it) }
                // A lookingFor key with no localized label is kept as the raw key, so it still
                // forms a group.
                val hledaLabels = LookingFor.split(hledaRaw).map { lfLabels[it] ?: it }
                // Popisky preferenci a hledani jako skupiny kontaktu.
                val groups = prefLabels + hledaLabels
                // Only the first 8 characters of the peer id are logged, together with presence
                // flags and label counts.
                println(
                    "contacts: peer=${peer.take(8)} profil=${prof != null} " +
                        "announce=${ann != null} prefs=${prefLabels.size} " +
                        "hleda=${hledaLabels.size}"
                )
                // Cisla z chatu krome toho klepnuteho.
                val sipky = state.phonesFromChat(peer).filter {
                    // Numbers are compared by phoneKey, so the tapped number is not repeated among
                    // the extras. With no tap and chat numbers [A,B,C], the phone is A and the
                    // extras are [B,C]. With tap T, the phone is T and the extras are every chat
                    // number whose key differs from T's.
                    tapped == null || phoneKey(it) != phoneKey(tapped)
                }
                // Ulozi take alba protejsku do galerie.
                state.saveAlbumsToGallery(peer)
                // WhatsApp keeps only digits and '+', so "+1 (555) 01" becomes "+155501", and it
                // is dropped if no digit remains. The note holds the bio line, then "age  |  N cm
                // |  N kg" with missing parts left out, and is empty when neither exists. Groups
                // are de-duplicated.
                saveContact(
                    ContactCard(
                        name = prof?.displayName
                            ?: ann?.displayName
                            ?: fallbackName,
                        phone = tapped ?: sipky.firstOrNull(),
                        extraPhones =
                            if (tapped == null) sipky.drop(1) else sipky,
                        whatsappPhone = SocialLink.parse(prof?.socials)
                            [SocialLink.WhatsApp]
                            ?.filter { it.isDigit() || it == '+' }
                            ?.takeIf { s -> s.any { it.isDigit() } },
                        email = extraEmail?.takeIf { it.isNotBlank() },
                        // Bio a fyzicke udaje do poznamky.
                        note = listOfNotNull(
                            prof?.bio?.takeIf { it.isNotBlank() },
                            listOfNotNull(
                                (prof?.age ?: ann?.age)?.toString(),
                                (prof?.heightCm ?: ann?.heightCm)?.let { "$it cm" },
                                (prof?.weightKg ?: ann?.weightKg)?.let { "$it kg" },
                            ).joinToString("  |  ").takeIf { it.isNotBlank() },
                        ).joinToString("\n"),
                        photo = prof?.photos?.firstOrNull()?.bytes?.takeIf { it.isNotEmpty() },
                        address = city?.takeIf { it.isNotBlank() },
                        profileLink = profileDeepLink(peer),
                        groups = groups.distinct(),
                        sourceId = peer,
                    )
                )
            }
        }
    }
    return null
}

/**
 * Ulozi kartu pracana jako kontakt. Null mimo Super nebo bez karty.
 */
@Composable
fun rememberSaveWorkerContact(
    state: AppState,
    peer: String,
    card: WorkerCard?,
    fallbackName: String,
): (() -> Unit)? {
    val superPromo by state.superPromo.collectAsState()
    // A missing card gives null before any string resources are read, so the caller can hide the
    // action.
    if (card == null || !superPromo || !phoneActionsSupported()) return null
    // This order must match the values list below, because zip pairs labels and values by index.
    val labels = listOf(
        stringResource(Res.string.worker_about),
        stringResource(Res.string.worker_experience),
        stringResource(Res.string.worker_education),
        stringResource(Res.string.worker_skills),
        stringResource(Res.string.worker_languages),
        stringResource(Res.string.worker_licence),
        stringResource(Res.string.worker_pay),
        stringResource(Res.string.worker_available),
    )
    // Unlike the general callback, this one calls saveContact synchronously, with no coroutine.
    return {
        if (!state.demoBlocks(DemoLimit.CONTACTS)) {
            val values = listOf(
                card.about, card.experience, card.education, card.skills,
                card.languages, card.licence, card.expectedPay, card.availableFrom,
            )
            // The note starts with the position, if it is not blank, and then has one "Label:
            // value" line per non-blank field, such as "Skills: welding".
            val note = listOfNotNull(card.position?.takeIf { it.isNotBlank() }) +
                labels.zip(values).mapNotNull { (label, value) ->
                    value?.takeIf { it.isNotBlank() }?.let { "$label: $it" }
                }
            saveContact(
                ContactCard(
                    name = card.fullName().takeIf { it.isNotBlank() } ?: fallbackName,
                    phone = card.phone?.takeIf { it.isNotBlank() },
                    email = card.email?.takeIf { it.isNotBlank() },
                    note = note.joinToString("\n"),
                    photo = card.photos.firstOrNull()?.bytes?.takeIf { it.isNotEmpty() },
                    address = card.place?.takeIf { it.isNotBlank() },
                    profileLink = profileDeepLink(peer),
                    sourceId = peer,
                )
            )
        }
    }
}
