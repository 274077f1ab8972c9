/*
 * Builds a backup archive in memory on the IO dispatcher by passing the password to
 * zipAppDataSecured, and returns its bytes, or null when any step throws.
 */
package org.quaveto.evritro.core

import java.io.ByteArrayOutputStream

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun exportAppDataBytes(
    password: String,
    includeFile: (String) -> Boolean,
): ByteArray? = withContext(Dispatchers.IO) {
    try {
        val out = ByteArrayOutputStream()
        zipAppDataSecured(
            out,
            password,
            { },
            includeFile = { n ->
                // files listed in SYNC_LOCAL_ONLY are never exported
                n.substringAfterLast('/') !in SYNC_LOCAL_ONLY && includeFile(n)
            },
        )
        out.toByteArray()
    } catch (t: Throwable) {
        println("klon-cli: export selhal — $t")
        null
    }
}
