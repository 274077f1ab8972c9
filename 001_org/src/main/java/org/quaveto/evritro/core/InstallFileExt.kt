/*
 * Lists installer file extensions, all lowercase with a leading dot.
 */
package org.quaveto.evritro.core

object InstallFileExt {
    val ALL = listOf(
        ".apk", ".appimage", ".deb", ".rpm", ".exe", ".ipa",
    )
}
