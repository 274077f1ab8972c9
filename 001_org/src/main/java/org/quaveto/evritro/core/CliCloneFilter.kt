package org.quaveto.evritro.core

object CliCloneFilter {
    /**
     * Whether a dest-relative path belongs to the user's PROFILE and is
     * therefore included in a clone: the profile key, the profile_me.json
     * metadata and the media/profile_me/ tree. Any file whose basename is
     * takeover-local-only is never included.
     */
    fun includes(rel: String): Boolean {
        val name = rel.substringAfterLast('/')
        // The basename is checked first, so a takeover-local-only name is excluded even under
        // media/profile_me/.
        if (name in TAKEOVER_LOCAL_ONLY) {
            return false
        }
        // Exact matches, so "sub/profile.key" is excluded.
        return rel == "profile.key" ||
            rel == "profile_me.json" ||
            rel.startsWith("media/profile_me/")
    }

    const val MEDIA_OWNER = "profile_me"
    const val PROFILE_KEY_FILE = "profile.key"
}
