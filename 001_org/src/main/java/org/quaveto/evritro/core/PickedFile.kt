package org.quaveto.evritro.core

/**
 * The bytes + original file name of a chosen attachment.
 */
data class PickedFile(val name: String, val bytes: ByteArray)
