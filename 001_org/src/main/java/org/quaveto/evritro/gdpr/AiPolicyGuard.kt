/*
 * Gates AI features on a mode persisted in LocalStore under a fixed key, auditing refusals and
 * mode changes with the policy version. Reading and writing the mode run on Dispatchers.Default,
 * and setting DISABLED runs the purge callback after the store write and before the audit entry.
 */
package org.quaveto.evritro.gdpr

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.quaveto.evritro.data.LocalStore

/**
 * AI nejsou ve výchozím stavu aktivní; přístup ověřuje [allows].
 * Vypnutí AI spouští [purge].
 */
class AiPolicyGuard(
    private val store: LocalStore,
    private val audit: AuditLog,
    private val purge: suspend () -> Unit = {}
) {
    suspend fun mode(): AiMode = withContext(Dispatchers.Default) {
        AiMode.parse(store.getValue(AI_MODE_KEY))
    }

    // Reads the mode afresh on each call, so a setMode applies to the next check; only refusals
    // are audited, tagged with the feature name.
    suspend fun allows(feature: AiFeature): Boolean {
        val allowed = mode() == AiMode.ENABLED
        if (!allowed) {
            audit.record(AuditEventType.AI_ACCESS_BLOCKED, feature.name, POLICY_VERSION)
        }
        return allowed
    }

    suspend fun setMode(mode: AiMode) {
        withContext(Dispatchers.Default) {
            store.putValue(AI_MODE_KEY, mode.name)
        }
        if (mode == AiMode.DISABLED) {
            purge()
        }
        audit.record(AuditEventType.AI_MODE_CHANGED, mode.name, POLICY_VERSION)
    }

    companion object {
        const val AI_MODE_KEY = "gdpr_ai_mode"
        const val POLICY_VERSION = "2026.08.08"
    }
}
