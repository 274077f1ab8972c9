/*
 * Maps stored category codes to media kinds for photos and videos.
 */
package org.quaveto.evritro.data

/** Media category. */
enum class MediaKind(val code: String) {
    PHOTO("photo"),
    VIDEO("video");

    companion object {
        /**
         * Any unmatched code, such as "gif", falls back to PHOTO.
         */
        fun of(code: String): MediaKind = entries.firstOrNull { it.code == code } ?: PHOTO
    }
}
