package org.quaveto.evritro.core

/** The avatar of [p]: the bytes of its first photo that has any ([avatarBytes]), or null. */
fun getAvatarBytes(p: Profile): ByteArray? = p.avatarBytes

/** The avatar of this profile, as [getAvatarBytes] with the profile as receiver. */
@JvmName("avatarBytesOf")
fun Profile.getAvatarBytes(): ByteArray? = avatarBytes
