package org.quaveto.evritro.core

/**
 * Reader of the hidden values in [EmbeddedConfig]. It decodes nothing: every value reads as empty,
 * so the jobs that need one (the update source, the crash-mail account) stop where they read it.
 */
object ObfusKt {
    @Suppress("UNUSED_PARAMETER")
    fun deobfuscate(salt: String, name: String, data: String): String = ""
}
