package org.quaveto.evritro.ui

/** Soft byte cap for gallery uploads. **/
const val GALLERY_SOFT_MAX_BYTES: Int = 400 * 1024

// Defaults for shrinking oversized gallery uploads (JPEG), animated GIFs are exempt.
const val GALLERY_MAX_DIM: Int = 1600

const val GALLERY_JPEG_QUALITY: Int = 78

/**
 * Shrink an oversized gallery upload toward [GALLERY_SOFT_MAX_BYTES], but
 * only when actually over the cap.
 * **/
fun shrinkForGallery(bytes: ByteArray): ByteArray =
    if (bytes.size > GALLERY_SOFT_MAX_BYTES && !isAnimatedGif(bytes)) {
        // A null result keeps the original bytes, which may stay above the soft cap.
        shrinkImage(
            bytes,
            GALLERY_MAX_DIM,
            GALLERY_JPEG_QUALITY,
        ) ?: bytes
    } else {
        // Bytes at or under the cap, and animated GIFs, are returned unchanged.
        bytes
    }
