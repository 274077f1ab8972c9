package org.quaveto.evritro.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.VerticalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Call
import androidx.compose.material.icons.rounded.Email
import androidx.compose.material.icons.rounded.Person
import androidx.compose.material.icons.rounded.PersonAddAlt1
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.backhandler.BackHandler
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.jetbrains.compose.resources.stringResource
import org.quaveto.evritro.core.sharePdf
import org.quaveto.evritro.core.StaffMember
import org.quaveto.evritro.ui.touchDragScroll
import org.quaveto.evritro.ui.amber
import org.quaveto.evritro.ui.employmentTypeLabel
import org.quaveto.evritro.ui.icons.BackGlyph
import org.quaveto.evritro.ui.theme.PsColors
import org.quaveto.evritro.vm.AppState
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.worker_about
import evritro.shared.generated.resources.worker_available
import evritro.shared.generated.resources.worker_cv
import evritro.shared.generated.resources.worker_education
import evritro.shared.generated.resources.worker_experience
import evritro.shared.generated.resources.worker_languages
import evritro.shared.generated.resources.worker_licence
import evritro.shared.generated.resources.worker_skills

/**
 * Full-screen worker card: a square photo on top (swipe vertically to flip
 * through photos), back button overlaid on the photo, contact rows, sectioned
 * details, the CV PDF button, and the action dock anchored at the bottom.
 */
@Composable
fun StaffCardScreen(
    state: AppState,
    /** The staff entry as the business lists it (name + node; maybe a photo). */
    member: StaffMember,
    onBack: () -> Unit,
    onOpenProfile: () -> Unit,
    onChat: (String) -> Unit = {},
) {
    // These collected values drive recomposition. workerCard is derived from them on every pass.
    val myCard by state.workerCard.collectAsState()
    val myProfile by state.myProfile.collectAsState()
    // Cards the members sent or gave on request, for a member the listing carries none for.
    val cardsIn = state.workerCardsIn.collectAsState().value
    // With no business, staffEntry below is just the tapped member.
    val business = myProfile.business

    // The member as the business currently lists it — fresher than the entry
    // that was tapped.
    val staffEntry = business?.staff?.firstOrNull { it.node == member.node } ?: member

    // The own view uses the live local copy once it is filled; everyone else
    // sees the card the business listing carries, or else the one the member sent.
    val workerCard = when {
        // When the local copy is not filled yet, the own view shows no card at all. It does not
        // fall back to the listing.
        state.isMe(member.node) -> myCard?.takeIf { it.isFilled }
        else -> staffEntry.card ?: cardsIn[member.node]
    }
    // Keyed on the node and on whether a card is present, so the effect runs again when the member
    // changes or the card goes missing. It does not restart each time a card object is replaced.
    LaunchedEffect(member.node, workerCard == null) {
        // The own card is never fetched. It comes from the local copy only, so an unfilled own
        // card stays null here.
        if (workerCard == null && !state.isMe(member.node)) {
            state.fetchWorkerCardOnce(member.node)
        }
    }
    state.isMe(member.node)

    var showSubs by remember { mutableStateOf(false) }
    var boltTip by remember { mutableStateOf(false) }
    val nearby by state.nearby.collectAsState()
    val profiles by state.profiles.collectAsState()
    // This is null when the member is not currently nearby. The dock then gets no pinned note and
    // no geohash.
    val nearEntry = nearby.firstOrNull { it.announce.nodeId == member.node }

    // System back does the same as the amber button. The handler is always enabled while this
    // screen is composed.
    BackHandler(enabled = true) { onBack() }

    Box(
        modifier = Modifier.fillMaxSize().background(PsColors.frame),
        contentAlignment = Alignment.TopStart,
    ) {
        // Only this Column scrolls. The dock and the modal sit outside it, in the outer Box.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black)
                .verticalScroll(rememberScrollState()),
        ) {
            // Square photo — the business-card hero: swipe up/down for more
            // photos; the amber back button floats over the top-left corner.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(1f)
                    .background(PsColors.surfaceDark),
                contentAlignment = Alignment.TopStart,
            ) {
                // The listing photo and the card's photos, deduped by id.
                // Empty blobs are dropped.
                val slides = (listOfNotNull(staffEntry.photo) + (workerCard?.photos
                    ?: emptyList()))
                    .distinctBy { it.id }
                    .filter { it.bytes.isNotEmpty() }
                // A pager only appears with two or more photos. With one or none, a static image
                // is shown instead.
                val slidePager =
                    slides.takeIf { it.size > 1 }?.let { rememberPagerState { it.size } }
                if (slidePager != null) {
                    // Touch drag scrolling on the pager this screen owns.
                    VerticalPager(
                        state = slidePager,
                        modifier = Modifier.fillMaxSize()
                            .touchDragScroll(slidePager),
                    ) { page ->
                        BytesImage(slides[page].bytes, Modifier.fillMaxSize(), ContentScale.Crop)
                    }
                } else {
                    // With no photo bytes, the placeholder person glyph is drawn centred in the
                    // square.
                    BytesImage(slides.firstOrNull()?.bytes, Modifier.fillMaxSize(), ContentScale.Crop) {
                        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                            Icon(
                                imageVector = Icons.Rounded.Person,
                                contentDescription = null,
                                modifier = Modifier.size(96.dp),
                                tint = PsColors.textSecondary,
                            )
                        }
                    }
                }
                // Declared after the photo so it is drawn on top of it and receives taps first.
                Box(
                    modifier = Modifier
                        .align(Alignment.TopStart)
                        .padding(8.dp)
                        .size(36.dp)
                        .clip(CircleShape)
                        .background(amber)
                        .clickable(onClick = onBack),
                    contentAlignment = Alignment.Center,
                ) {
                    BackGlyph(20.dp, color = Color.Black)
                }
                // Save-to-contacts action for the rendered card; null hides the button.
                val onSaveContact = rememberSaveWorkerContact(state, member.node, workerCard, member.name)
                // A null action means the contact cannot be saved, so no button is drawn.
                if (onSaveContact != null) {
                    // Top-right: the top-left corner is taken by the back
                    // button. Same overlay style as the back button.
                    Box(
                        modifier = Modifier
                            .align(Alignment.TopEnd)
                            .padding(8.dp)
                            .size(36.dp)
                            .clip(CircleShape)
                            .background(amber)
                            .clickable { onSaveContact() },
                        contentAlignment = Alignment.Center,
                    ) {
                        Icon(
                            imageVector = Icons.Rounded.PersonAddAlt1,
                            contentDescription = null,
                            modifier = Modifier.size(20.dp),
                            tint = Color.Black,
                        )
                    }
                }
            }

            // Identity: the card's full name when present, else the listed
            // name; then the position and contact rows.
            Column(modifier = Modifier.fillMaxWidth().padding(16.dp)) {
                // A blank or missing card name falls back to the listed member name.
                Text(
                    workerCard?.let { it.fullName()?.takeIf(String::isNotBlank) } ?: member.name,
                    color = Color.White,
                    fontSize = 26.sp,
                    fontWeight = FontWeight.Bold,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
                workerCard?.position?.takeIf(String::isNotBlank)?.let { position ->
                    Text(position, color = amber, fontSize = 15.sp, fontWeight = FontWeight.Bold,
                        modifier = Modifier.padding(top = 4.dp))
                }
                workerCard?.phone?.takeIf(String::isNotBlank)?.let { phone ->
                    CardInfoRow(Icons.Rounded.Call, phone)
                }
                workerCard?.email?.takeIf(String::isNotBlank)?.let { email ->
                    CardInfoRow(Icons.Rounded.Email, email)
                }

                // Details — each non-blank field under its heading, then the
                // employment types.
                workerCard?.let { c ->
                    listOf(
                        stringResource(Res.string.worker_about) to c.about,
                        stringResource(Res.string.worker_experience) to c.experience,
                        stringResource(Res.string.worker_education) to c.education,
                        stringResource(Res.string.worker_skills) to c.skills,
                        stringResource(Res.string.worker_languages) to c.languages,
                        stringResource(Res.string.worker_licence) to c.licence,
                        stringResource(Res.string.worker_available) to c.availableFrom,
                    ).forEach { (label, value) ->
                        if (value.isNotBlank()) {
                            SectionHeading(label)
                            Text(value, color = Color.White, fontSize = 14.sp)
                        }
                    }
                    // The employment types are joined on one line, for example two types give "A ·
                    // B".
                    if (c.employmentTypes.isNotEmpty()) {
                        Text(
                            c.employmentTypes
                                .map { stringResource(employmentTypeLabel(it)) }
                                .joinToString(" · "),
                            color = PsColors.textSecondary,
                            fontSize = 12.sp,
                            modifier = Modifier.padding(top = 10.dp),
                        )
                    }
                }

                // This gap separates the details from the CV button.
                Spacer(Modifier.height(16.dp))
                // The amber "CV" button — tap opens the PDF dialog with
                // preview and a share action. Shown only when a CV is attached.
                workerCard?.cv?.let { cv ->
                    var cvOpen by remember { mutableStateOf(false) }
                    // cvOpen is remembered inside the cv branch, so the dialog state exists only
                    // while a CV is present.
                    PillButton(Res.string.worker_cv, true) { cvOpen = true }
                    // The share file name falls back to "cv.pdf" when cvName is blank.
                    if (cvOpen) InvoicePreviewDialog(
                        pdf = cv,
                        onShare = { sharePdf(cv, workerCard?.cvName?.takeIf { it.isNotBlank() } ?: "cv.pdf") },
                        onDismiss = { cvOpen = false },
                    )
                }
                // Scroll clearance for the floating [ProfileActionDock] below:
                // content ends well above the pill.
                Spacer(Modifier.height(80.dp))
            }
        }

        // The same action pill as the business's section fold — pulsing chat
        // when this worker is in an open group chat, subscribe gate for
        // plain users.
        val nearGeohash = nearEntry?.announce?.loc?.geohash
        // This is true when the member is not in the nearby list, or when its announce has no
        // usable geohash.
        val isNoHear = nearGeohash.isNullOrBlank()
        // The dock is placed in the outer Box after the scrolling Column. It stays fixed at the
        // bottom and draws above the content. For chat, onBack runs before onChat, so the card is
        // left before the chat opens.
        ProfileActionDock(
            state = state,
            node = member.node,
            profile = profiles[member.node],
            actionsVisible = true,
            peerInMultichat = nearEntry?.announce?.inMultichat == true,
            locHidden = isNoHear,
            showBoltTip = boltTip,
            onBoltTipChange = { boltTip = it },
            onShowSubs = { showSubs = true },
            onChat = { onBack(); onChat(it) },
        )
        // The modal is declared last so it draws above the dock and the card.
        if (showSubs) SubscriptionModal(state) { showSubs = false }
    }
}

/** An amber single-line contact row: a glyph and an ellipsized value. */
@Composable
private fun CardInfoRow(icon: ImageVector, value: String) {
    // One line per contact value, ellipsized so long addresses do not wrap.
    Row(
        modifier = Modifier.padding(top = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            icon, contentDescription = null,
            modifier = Modifier.size(18.dp), tint = amber,
        )
        Spacer(Modifier.width(8.dp))
        Text(
            value, color = amber, fontSize = 15.sp,
            maxLines = 1, overflow = TextOverflow.Ellipsis,
        )
    }
}
