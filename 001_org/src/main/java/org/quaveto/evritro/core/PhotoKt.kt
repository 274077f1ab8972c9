@file:JvmName("PhotoKt")

package org.quaveto.evritro.core

/** MIME type assumed for photos that don't state one. */
const val DEFAULT_IMAGE_MIME = "image/jpeg"
