package org.quaveto.evritro.vm

/**
 * Импорт пакета, полученного при пассивной синхронизации, с сохранением активной роли [active].
 */
class SyncImportHandler(
    private val state: AppState,
    private val active: String,
) : suspend (ByteArray) -> Boolean {
    override suspend fun invoke(data: ByteArray): Boolean {
        // The active role is passed for both role arguments of the import.
        val ok = state.importSyncKeepingRole(data, active, active)
        return ok
    }
}
