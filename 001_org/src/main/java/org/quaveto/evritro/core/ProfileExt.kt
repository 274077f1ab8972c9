package org.quaveto.evritro.core

/** A profile counts as set when it has a real (non-default) name AND at least one photo. */
const val ANON_NAME = "Anon"
/**
 * Blank names and the default name both count as unset, so a profile named exactly ANON_NAME stays
 * incomplete even with photos.
 */
fun Profile.isComplete(): Boolean =
    displayName.isNotBlank() && displayName != ANON_NAME && photos.isNotEmpty()

/**
 * The avatar: the bytes of the first photo that has any, or null.
 * [isDisplayable] keys on it, so one predicate decides both visibility and
 * avatar source.
 */
val Profile.avatarBytes: ByteArray? get() = photos.firstOrNull { it.bytes.isNotEmpty() }?.bytes

/**
 * The visibility gate: true only for a complete profile whose avatar
 * materialized. Null is never displayable.
 */
val Profile?.isDisplayable: Boolean get() = this != null && isComplete() && avatarBytes != null

/**
 * A hex hash over the profile's displayed content. Photos, videos and products are mixed in by id
 * only, never by their bytes.
 */
fun Profile.contentHash(): String {
    // Long arithmetic wraps silently on overflow, so any input length yields a hash.
    var h = 1125899906842597L
    fun mix(s: String?) {
        // Null is mixed as one NUL character, so null and an empty string hash differently.
        for (c in s ?: "\u0000") h = h * 31 + c.code
        // The step after each field keeps characters shifted between neighbouring fields from
        // yielding the same hash.
        h = h * 31 + 7
    }
    // Call order is part of the hash; reordering these mixes changes every hash.
    mix(displayName); mix(bio); mix(age?.toString()); mix(heightCm?.toString()); mix(weightKg?.toString())
    mix(prefs); mix(lookingFor)
    for (p in photos) mix(p.id)
    for (v in videos) mix(v.id)
    mix(vip.toString()); mix(tipOpen.toString())
    business?.let { b ->
        mix(b.name); mix(b.address); mix(b.phone); mix(b.email); mix(b.web); mix(b.hours)
        mix(b.description); mix(b.ico); mix(b.dic); mix(b.food.toString()); mix(b.doctor.toString())
        for (p in b.photos) mix(p.id)
        // Each product: id, photo id, name, description, price and currency.
        for (pr in b.products) { mix(pr.id); mix(pr.photo?.id); mix(pr.name); mix(pr.description); mix(pr.price); mix(pr.currency) }
    }
    mix(plat); mix(form)
    mix(web3.toString()); mix(hearts.toString()); heartsGiven?.forEach { mix(it) }
    mix(stars?.toString()); mix(socials); mix(lang)
    for (id in linkedIds) mix(id)
    mix(activeId); mix(activeSince.toString())
    mix(pubKey); mix(nodeSig); mix(roleCert)
    // Can start with '-' because h may be negative.
    return h.toString(16)
}

/**
 * A copy with the bytes of every video dropped; the video ids stay. Photos keep
 * their bytes.
 */
fun Profile.withoutVideoBytes(): Profile = copy(videos = videos.map { it.copy(bytes = ByteArray(0)) })

/**
 * Headless copy: only the FIRST photo keeps its bytes (the avatar), every
 * other photo and all videos ship as id stubs.
 */
fun Profile.headOnly(): Profile =
    copy(
        photos = photos.mapIndexed { i, p -> if (i == 0) p else p.copy(bytes = ByteArray(0)) },
        videos = videos.map { it.copy(bytes = ByteArray(0)) },
    )

/**
 * The TIP silhouette: only a [thumb] of the first photo (its id suffixed "-tip") and no videos.
 * Full photos are never the fallback; if [thumb] returns null, the copy has no image at all.
 */
fun Profile.tipSilhouetteOnly(thumb: (ByteArray) -> ByteArray?): Profile =
    copy(
        photos = listOfNotNull(photos.firstOrNull()?.let { p -> thumb(p.bytes)?.let { Photo(p.id + "-tip", it) } }),
        videos = emptyList(),
    )
