package org.quaveto.evritro.data

import app.cash.sqldelight.db.SqlDriver
import java.io.File
import org.quaveto.evritro.db.createEvritroDriver

private const val DB_BACKUPS_KEPT = 5

/**
 * One driver per absolute path, reused by every later open of that file.
 */
private val openDrivers = HashMap<String, SqlDriver>()

internal fun openDriver(file: File): SqlDriver = synchronized(openDrivers) {
    openDrivers.getOrPut(file.absolutePath) { createEvritroDriver(file.absolutePath, dbDriverContext()) }
}

private val sharedStoreLock = Any()
private var sharedStore: DbLocalStore? = null

fun getSharedDbStore(): DbLocalStore = synchronized(sharedStoreLock) {
    sharedStore ?: DbLocalStore().also { sharedStore = it }
}

fun createLocalStore(): LocalStore = getSharedDbStore()

/**
 * Drops only the cached store, so the next getSharedDbStore builds a fresh one while drivers stay
 * cached.
 */
fun reopenLocalStore() = synchronized(sharedStoreLock) { sharedStore = null }
