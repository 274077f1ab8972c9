/*
 * Unpacks an in-memory archive into this slot through unzipAppData for the chosen categories, then
 * copies the imported me profile's name and key onto the slot row; failures are logged and return
 * false.
 */
package org.quaveto.evritro.data

import java.io.ByteArrayInputStream
import org.quaveto.evritro.core.BackupCategory
import org.quaveto.evritro.core.unzipAppData

internal fun DbLocalStore.importTransferBody(
    data: ByteArray,
    include: Set<BackupCategory>,
    onProgress: ((Float) -> Unit)?,
): Boolean = runCatching {
    ByteArrayInputStream(data).use { unzipAppData(it, include, onProgress ?: {}, this, data.size.toLong()) }
    profiles.load("me", false)?.let { me ->
        db.evritroQueries.setSlotMeta(me.displayName, me.pubKey ?: "", pid)
    }
    true
}.onFailure {
    println("profile: import do $pid selhal: $it")
}.getOrDefault(false)
