package org.quaveto.evritro.core

/** Bytes covered by the announce signature, in the legacy format. */
fun Announce.signedContent(): ByteArray =
    signedContent(AnnounceSignatureFormat.LEGACY)

/** Identity key of the profile: creation time and display name, else the profile key. */
fun Announce.profileIdentity(): String? =
    (
        if (createdAt != null || displayName != null) {
            "$createdAt|$displayName"
        } else {
            // Reached only when both fields are null; a blank key gives null, not an empty
            // identity.
            profileKey?.takeIf { it.isNotBlank() }
        }
        )
