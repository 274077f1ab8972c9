/*
 * Returns a modification time in milliseconds as a string. It uses the jpackage launcher if that
 * property is set, otherwise the running executable. For the executable, 0 means no file was found
 * and gives null.
 */
package org.quaveto.evritro.core

import java.io.File

fun installStamp(): String? = runCatching {
    val appPath = System.getProperty("jpackage.app-path")
    if (appPath != null) return@runCatching File(appPath).lastModified().toString()
    val modified = File(ProcessHandle.current().info().command().orElse("")).lastModified()
    if (modified > 0) modified.toString() else null
}.getOrNull()
