/*
 * Constants naming the app's contacts account and its custom contact data types.
 */
@file:JvmName("ContactCardKt")

package org.quaveto.evritro.core

const val CONTACT_ACCOUNT_TYPE = "org.quaveto.evritro.contacts"

/**
 * These MIME types use Android's vnd.android.cursor.item/ form for single contact data rows.
 */
const val CONTACT_PROFILE_MIME = "vnd.android.cursor.item/vnd.org.quaveto.evritro.profile"

const val CONTACT_CHAT_MIME = "vnd.android.cursor.item/vnd.org.quaveto.evritro.chat"

const val CONTACT_GALLERY_MIME = "vnd.android.cursor.item/vnd.org.quaveto.evritro.gallery"

const val CONTACT_CALL_MIME = "vnd.android.cursor.item/vnd.org.quaveto.evritro.call"

const val CONTACT_ACCOUNT_NAME = "EvriTro"
